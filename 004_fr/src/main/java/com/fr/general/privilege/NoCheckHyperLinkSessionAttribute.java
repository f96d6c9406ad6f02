/*
 * Records, per user and reportlet path, the last time each client ID registered a hyperlink, so
 * later calls can ask whether a reportlet was registered or when a given client registered it.
 * putHyperLinkInfo lazily builds a map from user-and-reportlet keys to per-client timestamp maps.
 * isOneOfTheHyperlinks scans keys by reportlet alone, and checkAlive looks up one user and client
 * pair. All three lock on the instance, so the shared map is read and written under one monitor.
 */
package com.fr.general.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description 不需要权限检测的超链集合
 */
public class NoCheckHyperLinkSessionAttribute {
    /**
     * Created on the first accepted put; it stays null while every put has had a blank user or
     * reportlet, and then both query methods report no match.
     */
    private Map<CompareUserNameAndHyperlink, Map<String, Long>> reportletMap = null;
    
    public NoCheckHyperLinkSessionAttribute(String userName,String reportlet,String clientID) {
        putHyperLinkInfo(userName,reportlet,clientID);
    }
    
    public void  putHyperLinkInfo(String userName,String reportlet,String clientID){
    	
    	synchronized (this) {
    		
    		// Entries with a blank user or reportlet are dropped silently, so nothing is stored
    		// and reportletMap may stay null.
    		if(StringUtils.isBlank(userName) || StringUtils.isBlank(reportlet)){
	            return;
	        }
			if(reportletMap == null){
				reportletMap =  new HashMap<NoCheckHyperLinkSessionAttribute.CompareUserNameAndHyperlink, Map<String,Long>>();
			}
			
			// The stored reportlet is the result of StableUtils.pathJoin("/", reportlet), so a
			// lookup matches only when it passes that same form.
			CompareUserNameAndHyperlink puh = new CompareUserNameAndHyperlink(userName, StableUtils.pathJoin("/", reportlet));
			// A null client ID is stored under the OP_NULL placeholder, and checkAlive maps null
			// the same way so that the two agree.
			if (clientID == null) {
				clientID = OP_NULL;
			}
			
			Map<String, Long> subMap = reportletMap.get(puh);
			if (subMap == null) {
				subMap = new HashMap<String, Long>(4);
				reportletMap.put(puh, subMap);
			}
			// A repeated put for the same user, reportlet and client overwrites the earlier
			// timestamp with the current time in milliseconds.
			subMap.put(clientID, System.currentTimeMillis());
		}
	}
	
    private static final String OP_NULL = "NULL";
    
    /**
     * Returns true if any stored key, for any user, has a reportlet equal to reportletName. The
     * map is keyed by user and reportlet together, so this is a linear scan of all keys.
     */
    public boolean isOneOfTheHyperlinks (String reportletName) {
    	
    	synchronized (this) {
    		if (reportletMap != null) {
				Iterator<CompareUserNameAndHyperlink> it = reportletMap.keySet().iterator();
				while (it.hasNext()) {
					CompareUserNameAndHyperlink key = it.next();
					if (ComparatorUtils.equals(key.reportlet, reportletName)) {
						return true;
					}
				}
			}
		}
    	
    	
    	return false;
    }
    
    /**
     * Returns the millisecond timestamp recorded for this user, reportlet and client. It returns
     * -1 when the map is null, the user or reportlet is blank, or no entry exists.
     */
    public long checkAlive(String userName, String clientID,String reportlet){
    	
    	synchronized (this) {
    		if (reportletMap != null) {
        		if(StringUtils.isBlank(userName) || StringUtils.isBlank(reportlet)){
    	            return -1;
    	        }
    			
                // The key uses reportlet exactly as given, so it matches only if it equals the
                // form that putHyperLinkInfo stored.
                Map<String, Long> subMap = reportletMap.get(new CompareUserNameAndHyperlink(userName, reportlet));
                if (subMap != null) {
                    if (clientID == null) {
                        clientID = OP_NULL;
                    }
                    
                    Long time = subMap.get(clientID);
                    if (time != null) {
                        return time.longValue();
                    }
                }
        	}
		}
        
        
        return -1;
    }

	/**
	 * Composite map key of user name and reportlet, where either field may be null; equals and
	 * hashCode both use the two fields.
	 */
	private static class CompareUserNameAndHyperlink {
        private String username = null;
        private String reportlet = null;
        
        public CompareUserNameAndHyperlink(String username_,String reportlet_) {
            username = username_;
            reportlet = reportlet_;
        }
        
        /**
         * Uses the usual 31-multiplier combination with null fields counting as 0, so keys that
         * are equal under equals also get equal hashes.
         */
        @Override
        public int hashCode() {
        	final int prime = 31;
        	int result = 1;
        	result = prime* result + ((reportlet == null) ? 0 : reportlet.hashCode());
        	result = prime* result + ((username == null) ? 0 : username.hashCode());
        	
        	return result;
        }

        /**
         * Two keys are equal when both the user name and the reportlet match under
         * ComparatorUtils.equals. A null argument is never equal.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj==null) {
                return false;
            }
            
            CompareUserNameAndHyperlink another = (CompareUserNameAndHyperlink)obj;
            
    		return ComparatorUtils.equals(this.username, another.username) && ComparatorUtils.equals(reportlet, another.reportlet);
        }
    }
    
}
