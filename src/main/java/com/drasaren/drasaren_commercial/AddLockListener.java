/*
 * Callback for add-lock results with authorization, plus connection changes.
 */
package com.drasaren.drasaren_commercial;

public interface AddLockListener {
    void onAddLockResponse( boolean isSuccess, boolean isAuthorized);
    void onConnectionChange( int status );
}
