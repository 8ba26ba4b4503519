/*
 * Callbacks a list row uses to report a change, deletion or edit of an access entry.
 */
package com.drasaren.drasaren_commercial;

import java.util.HashMap;

public interface ItemRowListener {
    void onItemChangeAccess(HashMap<String,Object> ret,boolean is_recurrent,int i,boolean is_disabled);
    void onItemDeleteAccess(int position);
    void onItemEditAccess(int position);
}
