/*
 * Default engine in which every method does nothing: open and isOpen report false, close does
 * nothing, and each content getter returns null, so subclasses override what they support and
 * callers treat null as absent content.
 */
package com.garsavel.engine;

public class BaseEngine {
    public boolean open(String file) {return false;}
    public boolean isOpen() {return false;}
    public void close() {}

    //同步学习
    public byte[] getCoverImg() {return null;}
    public byte[] getPublishXml() {return null;}
    public byte[] getMenuXml() {return null;}
    public byte[] getSynXml(String sec) {return null;}
    public byte[] getSynJpg(String sec) {return null;}
    public byte[] getSynPng(String sec) {return null;}
    public byte[] getSynMp3(String sec) {return null;}

    //教材回顾
    public byte[] getCRXml(String sec) {return null;}
    public byte[] getCRJpg(String sec) {return null;}
    public byte[] getCRPng(String sec) {return null;}
    public byte[] getCRMp3(String sec) {return null;}
}
