/*
 * Process-wide registry of IObersver instances, used to broadcast a system-background change.
 * Register and deregister both ignore null. Notification reaches only those registered observers
 * that also implement ISysBackground.
 */
package com.garsavel.online_study.model;

import java.util.ArrayList;
import java.util.List;

public class ObersverManager {
		
	    /**
	     * Created eagerly when the class loads, so every getInstance call returns this same
	     * object.
	     */
	    private static ObersverManager oManager = new ObersverManager();
	    private List<IObersver> list = new ArrayList<IObersver>();
	    
	    private ObersverManager(){
	    	
	    }
	
	    public static ObersverManager getInstance(){
	        if(oManager == null){
	            oManager = new ObersverManager();
	        }
	        return oManager;
	    }
	
	    /**
	     * Duplicates are not checked, so an observer registered twice is notified twice, and one
	     * deregister removes only one entry.
	     */
	    public synchronized void registObersver(IObersver obersver){
	        if(obersver != null){
	            if(list!=null){
	            	list.add(obersver);
	            }
	        }
	    }
	
	    public synchronized void deregistObersver(IObersver obersver){
	        if(obersver != null){
	            if(list!=null){
	            	list.remove(obersver);
	            }
	        }
	    }
	    
	    /**
	     * Runs under the same lock as register and deregister, so a registration from another
	     * thread waits until the loop finishes.
	     */
	    public synchronized void notifySysBackgroundChanged(){
	        for(IObersver obersver : list)
	        {
				if(obersver instanceof ISysBackground){
					((ISysBackground)obersver).notifyChanged();
				}
	        }
	    }

}
