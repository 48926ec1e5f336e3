package DrareMex;

/** 
 * Class to save all settings for database install and SAP R/3 install
 */

public class  Settings {   

    Settings () {      
    }
    
    /**
     * gets the number of entries
     *
     * @return number of entries
     */

    public int NumberOfEntries() {
        return endOfList;
    }
    
    /**
     * gets the next key, from first key to last;
     * after the last key act_pos is reset to zero and null is returned
     *
     * @return next key or null
     */
 
    public String getNextKey() {
        // Iteration state is shared by all callers; a loop that stops before null leaves act_pos
        // where it stopped, and the next caller continues from there.
        if (act_pos < endOfList) {
            return mlist[act_pos++].iKey;
        }
        else {
            act_pos = 0;
            return null;
        }
    }

    /**
     * adds an entry
     *
     * @param   key     new key
     *
     * @return  true <=> entry successfully added
     */

    public boolean addEntry(String key) {
        addEntry(key,"",false,false);
        return true;
    }

    /**
     * adds an entry
     *
     * @param   key     	new key
     * @param   encoded     true <=> value of entry shall be encoded
     *
     * @return  true <=> entry successfully added
     */

    public boolean addEntry(String key, boolean encoded) {
        addEntry(key,"",encoded,false);
        return true;
    }

    /**
     * adds an entry
     *
     * @param   key         new key
     * @param   encoded     true <=> value of entry shall be encoded
     * @param   optional    true <=> entry shall be used as an optional settings-entry
     *
     * @return  true <=> entry successfully added
     */

    public boolean addEntry(String key, boolean encoded, boolean optional) {
        addEntry(key,"",encoded,optional);
        return true;
    }
 
    /**
     * adds an entry
     *
     * @param   key     	new key
     * @param   value     	new value
     * @param   encoded     true <=> value of entry shall be encoded
     * @param   optional    true <=> entry shall be used as an optional settings-entry
     *
     * @return  true <=> entry successfully added
     */

    public boolean addEntry(String key, String value, boolean encoded, boolean optional) {
        // The 51st entry throws ArrayIndexOutOfBoundsException. Duplicate keys are not rejected;
        // lookups always find the first one.
        mlist[endOfList] = new item();
        mlist[endOfList].iKey = key;
        mlist[endOfList].iValue = value;
        mlist[endOfList].iencoded = encoded;
        mlist[endOfList].ioptional = optional;
        endOfList++;
        return true;
    }

    /**
     * gets the value by the given key
     *
     * @param   key - to get value for
     *
     * @return  value
     */

    public String getValue(String key) {
        // An unknown key gives index -1 and so ArrayIndexOutOfBoundsException; checkValue is the
        // variant that tolerates a missing key.
        return mlist[findKeyPos(key)].iValue;
    }

    /**
     * gets the value by the given key
     *
     * @param   key - to get value for
     *
     * @return  value or "UNSET" if key was not found
     */

    public String checkValue(String key) {
        int pos = findKeyPos(key);
        if (pos==-1)
            return "UNSET";
        else
            return mlist[findKeyPos(key)].iValue;
    }

    /**
     * sets a new value for the given key
     *
     * @param   key - to get value for
     */

    public void setValue(String key, String value) {
        // Like getValue and setEncoded, an unknown key throws instead of adding it.
        mlist[findKeyPos(key)].iValue = value;
    }
    
    /**
     * sets encoded = true for the given key
     *
     * @param   key - to get value for
     */

    public void setEncoded(String key) {
        mlist[findKeyPos(key)].iencoded = true;
    }

    /**
     * returns true <=> the entry for the coresponding key shall be encoded
     * 
     * @param key 	which shall be checked
     * 
     * @return true <=> the entry for the coresponding key shall be encoded
     */
    
    public boolean isEncoded(String key) {
        int pos;
        pos = findKeyPos(key);
        if (pos==-1)
            return false;
        else
            return (mlist[pos].iencoded);    
    }

    /**
     * sets optional = true for the given key
     *
     * @param   key - to get value for
     */

    public void setOptional(String key) {
        int pos = findKeyPos(key);
        if (pos==-1) {
            // An unknown key here ends the whole JVM with exit status -1.
            System.err.println("Internal error in setOptional.");
            System.exit(-1);                
        }    
        else {
            mlist[pos].ioptional = true;
        }
    }
    
    /**
     * returns true <=> the entry for the coresponding key shall be marked as "optional"
     * 
     * @param key 	which shall be checked
     * 
     * @return true <=> the entry for the coresponding key shall be marked as "optional"
     */
    
    public boolean isOptional(String key) {
        int pos;
        pos = findKeyPos(key);
        if (pos==-1)
            return false;
        else
            return (mlist[pos].ioptional);    
    }
    
    class item {
        String iKey;
        String iValue;
        boolean iencoded;
        boolean ioptional;
    }


    private item[] mlist  = new item[50];
    private int endOfList = 0;
    private int act_pos = 0;
    
    /**
     * finds position of Key in the list of keys
     * @param       key         which shall be found
     * @return      index to key in list of keys, -1 if not found
     */
    
    private int findKeyPos (String key) {
        for (int i = 0;i<endOfList;i++ ) {
            // A null key never matches, because equals is called on the stored key. A stored null
            // key would throw here.
            if (mlist[i].iKey.equals(key)) {
                return i;
            }
        }
        return -1;
    }


}
