package com.garsavel.online_study.service;

/**
 * Declares no members of its own; everything is inherited from WebService.
 */
class WebCommonService extends WebService {
}
