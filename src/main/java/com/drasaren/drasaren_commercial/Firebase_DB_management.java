/*
 * Static helpers that read and write Firebase Realtime Database data for locks: recipient lists,
 * tag and passcode audit trails, shared-access revocation, lock status, battery status, passcodes
 * and app ratings. All state lives in static fields, so each call overwrites what the previous
 * call left, and UI code reads results from those fields or from UI_BLE.BLE_UI codes set in
 * callbacks. The two audit-trail flows each run in two phases. A sender fires one lookup per entry
 * and fills index-keyed maps, and a counter compared with TotalAuditTrail triggers a single upload
 * pass once every lookup has reported. Several methods use the static database field without
 * assigning it, so one of the methods that calls FirebaseDatabase.getInstance() must have run
 * first.
 */
package com.drasaren.drasaren_commercial;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import androidx.annotation.NonNull;

import com.drasaren.drasaren_commercial.globalInstance.CurrentSelectedLockInfo;
import com.drasaren.drasaren_commercial.globalInstance.UserAccountInfo;
import com.drasaren.drasaren_commercial.helper.Helper_Network;
import com.drasaren.drasaren_commercial.liveTracking.UserLocationTrackingInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Firebase_DB_management {

    /**
     * Shared handle reassigned by most methods; updateLockHardwareStatus,
     * delete_OTA_lockFromUserLocks, delete_OTA_lockFromRetractAccess, sendDirectionCodeToServer
     * and deletePasscode use it as they find it.
     */
    public static FirebaseDatabase database;
    /**
     * AuditTarilTagID has no initializer and is set by sendingTagAuditTrailToFirebase;
     * listRecipientEmail is filled by fetch_Recipient in the same order as listRecipientName and
     * listRecipientExists.
     */
    public static  List<String>  AuditTarilTagID, listRecipientEmail = new ArrayList<>();
    public static List<String>   listRecipientName = new ArrayList<>();

    /**
     * Holds at most MainActivity.Maximum_userLimits names, taken in snapshot order from the same
     * friends as listRecipientName.
     */
    public static List<String> limitedRecipientNameList = new ArrayList<>();
    /**
     * One true per fetched recipient, followed by a false inserted at a recipient's index when no
     * registered user has that email.
     */
    public static List<Boolean> listRecipientExists = new ArrayList<>();
      public static ArrayList<LatLng> locationPoints = new ArrayList<>();
    public static HashMap<String, Marker> mMarkers = new HashMap<>();
    public static HashMap<String, Marker> mMarkers2 = new HashMap<>();
    public static HashMap<String, Object> TripDetails = new HashMap<>();
    /**
     * Plain static coordinates starting at zero; no method here reads or writes them.
     */
    public static double startLat=0, startLng=0, destLat=0, destLng=0;
    public static boolean disconnectTrack=false;
    public static boolean isTrackingServiceAvailable=false;
    public static String selected_tripId="";
    /**
     * Each audit upload pass rewrites this value, which becomes the updateTime field of every
     * entry.
     */
    public static double SystemTimestamp=0;
    /**
     * Set by the passcode sender (deci values) and the tag sender (types); entries equal to 249
     * are skipped at upload time.
     */
    public static List<Integer> AuditTrailDeciValueList,AuditTrailType;
    /**
     * AuditTrailTimeList is reassigned by both audit senders, so it holds whichever list was
     * submitted last; its values are in seconds and are multiplied by 1000 before use.
     */
    public static List<Long> AuditTrailTimeList, AuditTrailLockBackTimeList;
    public static List<String>   AuditTrailPasscodeList;
    /**
     * Counts names copied into limitedRecipientNameList during the current fetch and is reset to 0
     * before each non-empty fetch.
     */
    public static long  RecipientCount=0;
    private static boolean isAuditTrialFound = false;
    public static long number_of_industrialUser,number_of_user;
    /**
     * Keyed by the position of the tag in the submitted list, so the upload loop can pair each
     * name with its time and type by the same index.
     */
    static HashMap<Integer, Object> tagNameMap = new HashMap<>();
    static HashMap<Integer, Object> tagUpdateTime = new HashMap<>();
   /**
    * Number of entries in the current audit batch; a phase-one callback starts the upload pass
    * only when its counter equals this value.
    */
   public static long TotalAuditTrail=0;
    /**
     * Counts tag lookups that have reported a tagName or found no match in either database; it is
     * reset at the start of each tag batch.
     */
    public static long AuditTrailNameCounter=0;
    private static String UpdateFromUID="";
    private static String UpdateFromEmail="";
    /**
     * Reused as a scratch timestamp by shootLockStatusToFirebase, updateLockHardwareStatus and
     * sendDirectionCodeToServer.
     */
    private static  double CurrentTimeStamp=0;
    /**
     * These three maps are keyed by passcode position. passcodeValueMap is filled before any
     * lookup returns, so the upload can always write the passcode string.
     */
    static HashMap<Integer, Object> passcodeNameMap = new HashMap<>();
    static HashMap<Integer, Object> passcodeUpdateTime = new HashMap<>();
    static HashMap<Integer, Object> passcodeValueMap = new HashMap<>();

    /**
     * Counts passcode lookups that have reported a timestamp, or that returned no match.
     */
    private static long AuditTrailPasscodeCounter=0;

    /**
     * Process-wide singletons read for the user UID, super-admin UID, trip state and the selected
     * lock's serial and battery flag.
     */
    public static UserAccountInfo userInfo = UserAccountInfo.getInstance();
    static UserLocationTrackingInfo trackingInfo= UserLocationTrackingInfo.getInstance();
    static CurrentSelectedLockInfo lockInfo = CurrentSelectedLockInfo.getInstance();


    /**
     * Loads the signed-in user's friend list from userFriendListIndustrial/<uid> in one read. It
     * rebuilds the recipient lists, then checks each email against registeredUsersOnPlatform in a
     * separate async query.
     */
    public static void fetch_Recipient(String sharedByUIDValue){
        database = FirebaseDatabase.getInstance();
         // FirebaseAuth.getUid() is used as the child key, so a signed-in user is expected here.
         DatabaseReference mRef = database.getReference("userFriendListIndustrial").
                 child(FirebaseAuth.getInstance().getUid());
        // These counters are reset on every call, before the read returns; nothing in this method
        // increments them.
        number_of_industrialUser=0;
        number_of_user=0;
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Lists are cleared only inside the callback, so until the read returns, the UI
                // still sees the previous contents.
                if (snapshot.exists()) {
                    listRecipientEmail.clear();
                    listRecipientName.clear();
                    listRecipientExists.clear();
                    limitedRecipientNameList.clear();
                    RecipientCount=0;
                    // The recipient count stored on UserAccountInfo includes all friends, not only
                    // those that fit under the limit.
                    userInfo.setAvailableRecipients(snapshot.getChildrenCount());
                        for (DataSnapshot uidBranchSnap : snapshot.getChildren()) {
                            // Each friend node is read as a map. A missing friendEmail or
                            // friendName falls back to a single space, so every list gets one
                            // entry per child and indexes stay aligned.
                            HashMap<String,Object> rawMap = (HashMap<String, Object>) uidBranchSnap.getValue() ;
                            String FriendsEmail = " ";
                            String FriendsFirstLastName = " ";
                            if (rawMap.containsKey("friendEmail")) {
                                FriendsEmail = rawMap.get("friendEmail").toString();
                            }
                            if (rawMap.containsKey("friendName")) {
                                FriendsFirstLastName = rawMap.get("friendName").toString();
                            }
                            listRecipientEmail.add(FriendsEmail);
                            listRecipientName.add(FriendsFirstLastName);
                            listRecipientExists.add(true);
                            // This caps the limited list. Example: with a limit of 5 and 8
                            // friends, all 8 go into the full lists and only the first 5 names go
                            // into limitedRecipientNameList, leaving RecipientCount at 5.
                            if(RecipientCount<MainActivity.Maximum_userLimits) {
                                limitedRecipientNameList.add(FriendsFirstLastName);
                                RecipientCount++;
                            }
                        }

                } else {
                    listRecipientEmail.clear();
                    listRecipientName.clear();
                    limitedRecipientNameList.clear();
                    listRecipientExists.clear();
                }
                //Check the emails
                if (listRecipientName.size() > 0) {
                    for (int userPos = 0; userPos < listRecipientEmail.size(); userPos++) {
                        // The loop index is copied into a final local so the anonymous listener
                        // can use it after the loop has moved on.
                        final int finalPos = userPos;
                        // registeredUsersOnPlatform is queried by value, which treats each child's
                        // value as an email; equalTo matches the recipient's email exactly,
                        // including case.
                        FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform").
                                orderByValue().equalTo(listRecipientEmail.get(userPos)).
                                addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (!snapshot.exists()) {
                                            // List.add(index, value) inserts rather than replaces,
                                            // so the entries after that position move one place to
                                            // the right.
                                            listRecipientExists.add(finalPos, false);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                    }


                }

        }
    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }

});


    }





    /**
     * Starts the tag audit upload. For each tag ID it looks up the tag's name and the time it was
     * added, first in the main database and then in BLEService.managerDatabase. It records results
     * by index, and once every tag has reported it calls updateTagAuditToServer for the lock.
     */
    public static void sendingTagAuditTrailToFirebase(List<String> TAGAuditTrailToFireBase,
                                        List<Long> AuditTrailTime,
                                        String CurrentUIDofUser,
                                        String CurrentUserEmail,
                                        String LockSerial, List<Integer> AuditTrailtype){

        database = FirebaseDatabase.getInstance();
        // Converting millis*1000 from milliseconds to seconds divides by 1000 again, so the value
        // equals the current epoch milliseconds; for example, 1,700,000,000,123 ms stays
        // 1,700,000,000,123.
        SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);

        // Counters and maps are reset before any lookup is issued; a callback left over from an
        // earlier batch would write into this batch's state.
        AuditTrailNameCounter=0;
        TotalAuditTrail=0;
        tagNameMap.clear();
        tagUpdateTime.clear();

        TotalAuditTrail=TAGAuditTrailToFireBase.size();
        // The caller's lists are stored by reference, so updateTagAuditToServer reads them later
        // with the same indexes used for the maps.
        AuditTarilTagID = TAGAuditTrailToFireBase;
        AuditTrailTimeList = AuditTrailTime;
        AuditTrailType = AuditTrailtype;
        UpdateFromEmail = CurrentUserEmail ;
        UpdateFromUID = CurrentUIDofUser ;

        // Iterates from the last entry to the first. Lookups are asynchronous, so their results
        // are matched by the captured index f, not by the order in which they arrive.
        for (int i = TAGAuditTrailToFireBase.size() - 1; i >= 0; i--) {
            // The backup flag on Activity_BLE is set as soon as at least one tag is submitted,
            // before any lookup result is known.
            Activity_BLE.TagAuditTrailBackup_done =true;
            final int f =i;
            SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
            // Tag IDs are upper-cased for the query and again on upload, so the lookup matches
            // stored IDs only if they are stored upper-case.
            String TagIDtoSearch = TAGAuditTrailToFireBase.get(i).toUpperCase();



            //Search for the tag name and update timestamp
            database.getReference(BLEService.decryptPassword("3EKOp7YQrjENZr1/dABMIscjXMfLCGwZAjOFmyKxC5U="))
                    .child(LockSerial).orderByChild("tagId")
                    .equalTo(TagIDtoSearch)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Tag found in the main database: each matching key is re-read in full
                            // to pick up its tagName and timeAdded fields.
                            if(snapshot.exists()){
                                for (DataSnapshot userSnapshot:snapshot.getChildren())
                                {
                                    database.getReference(BLEService.decryptPassword("3EKOp7YQrjENZr1/dABMIscjXMfLCGwZAjOFmyKxC5U="))
                                            .child(LockSerial).child(userSnapshot.getKey())
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if(snapshot.exists()){
                                                for (DataSnapshot userInformation:snapshot.getChildren()){
                                                        if(userInformation.getKey().equals("tagName")){
                                                            // The counter advances only when a tagName field is
                                                            // present; a matching tag without a name never
                                                            // counts toward TotalAuditTrail.
                                                            AuditTrailNameCounter++;
                                                            tagNameMap.put(f,userInformation.getValue().toString());
                                                        }
                                                        else if(userInformation.getKey().equals("timeAdded")){
                                                            tagUpdateTime.put(f,userInformation.getValue().toString());
                                                        }
                                                }
                                               // Only the callback that brings the counter up to
                                               // the batch size starts the upload; every earlier
                                               // callback returns after storing its data.
                                               if(AuditTrailNameCounter != TotalAuditTrail){
                                                   return;
                                               }else{
                                                   updateTagAuditToServer(LockSerial);
                                               }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            }else{
                                //Not found here, search the manager database instead.
                                BLEService.managerDatabase.getReference(BLEService.decryptPassword("3EKOp7YQrjENZr1/dABMIscjXMfLCGwZAjOFmyKxC5U="))
                                        .child(LockSerial).orderByChild("tagId")
                                        .equalTo(TagIDtoSearch)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if(snapshot.exists()){
                                                    for (DataSnapshot userSnapshot:snapshot.getChildren())
                                                    {
                                                        BLEService.managerDatabase.getReference(BLEService.decryptPassword("3EKOp7YQrjENZr1/dABMIscjXMfLCGwZAjOFmyKxC5U="))
                                                                .child(LockSerial).child(userSnapshot.getKey())
                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        if(snapshot.exists()){
                                                                            for (DataSnapshot userInformation:snapshot.getChildren()){

                                                                                if(userInformation.getKey().equals("tagName")){
                                                                                    AuditTrailNameCounter++;
                                                                                    tagNameMap.put(f,userInformation.getValue().toString());
                                                                                }
                                                                                else if(userInformation.getKey().equals("timeAdded")){
                                                                                    tagUpdateTime.put(f,userInformation.getValue().toString());
                                                                                }
                                                                            }
                                                                            if(AuditTrailNameCounter != TotalAuditTrail){
                                                                                return;
                                                                            }else{
                                                                                updateTagAuditToServer(LockSerial);
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                    }
                                                                });
                                                    }
                                                }else{
                                                    // No match in either database: the tag is counted
                                                    // and its name and time are marked "N.A", so the
                                                    // upload pass writes it without a name.
                                                    AuditTrailNameCounter++;
                                                    tagNameMap.put(f,"N.A");
                                                    tagUpdateTime.put(f,"N.A");
                                                    if(AuditTrailNameCounter != TotalAuditTrail){
                                                        return;
                                                    }else{
                                                        updateTagAuditToServer(LockSerial);
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                            }
                        }

                        // A cancelled lookup leaves the counter short of TotalAuditTrail, so the
                        // upload pass for this batch does not start.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });

        }

    }
    /**
     * Upload pass for tag audit entries. It walks the stored lists from last to first and pushes
     * one tagAuditTrail/<lock> record per entry whose type is not 249, with the tag name included
     * only when the tag existed before the event.
     */
    public static void updateTagAuditToServer(String LockSerial){
        for (int i = AuditTarilTagID.size() - 1; i >= 0; i--) {
            SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
            database = FirebaseDatabase.getInstance();
            // Entries whose type is 249 produce no record at all.
            if(AuditTrailType.get(i)!=249) {
                // A null or "N.A" update time means the tag's details were not found, so the final
                // branch writes the entry with tagName "N.A".
                if (tagUpdateTime.get(i) != null && !tagUpdateTime.get(i).toString().contains("N.A")) {
                    // timeAdded is in milliseconds and the audit time in seconds, hence the *1000.
                    // Example: timeAdded 1,700,000,000,000 and audit time 1,700,000,100 s
                    // (1,700,000,100,000 ms): the tag was added earlier, so its real name is kept.
                    if (Long.valueOf(tagUpdateTime.get(i).toString()) < (AuditTrailTimeList.get(i) * 1000)) {
                                // push() creates a new child with a generated, time-ordered key,
                                // so every entry is appended and none overwrites another.
                                DatabaseReference currentRef2 = database.getReference("tagAuditTrail").
                                        child(LockSerial).push();
                                HashMap<String, Object> TAGAuditTrailMap = new HashMap<>();
                                TAGAuditTrailMap.put("tagId", AuditTarilTagID.get(i).toUpperCase());
                                TAGAuditTrailMap.put("auditTrailTime", AuditTrailTimeList.get(i) * 1000);
                                TAGAuditTrailMap.put("UIDOfUser", UpdateFromUID);
                                TAGAuditTrailMap.put("userEmail", UpdateFromEmail);
                                TAGAuditTrailMap.put("updateTime", SystemTimestamp);
                                TAGAuditTrailMap.put("tagName", tagNameMap.get(i));
                                TAGAuditTrailMap.put("auditDeciValue", AuditTrailType.get(i));
                                //Setting the value;
                                currentRef2
                                        .setValue(TAGAuditTrailMap)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                // The progress dialog is closed and BLE_UI set to 30
                                                // on every successful write, so the UI reacts to the
                                                // first entry that lands, not to the whole batch.
                                                customProgressBar.closeDialog(0);
                                                UI_BLE.BLE_UI = 30;
                                            }
                                        });

                    } else {
                                DatabaseReference currentRef2 = database.getReference("tagAuditTrail").
                                        child(LockSerial).push();
                                HashMap<String, Object> TAGAuditTrailMap = new HashMap<>();
                                TAGAuditTrailMap.put("tagId", AuditTarilTagID.get(i).toUpperCase());
                                TAGAuditTrailMap.put("auditTrailTime", AuditTrailTimeList.get(i) * 1000);
                                TAGAuditTrailMap.put("UIDOfUser", UpdateFromUID);
                                TAGAuditTrailMap.put("userEmail", UpdateFromEmail);
                                TAGAuditTrailMap.put("updateTime", SystemTimestamp);
                                TAGAuditTrailMap.put("tagName", "N.A");
                                TAGAuditTrailMap.put("auditDeciValue", AuditTrailType.get(i));
                                //Setting the value;
                                currentRef2
                                        .setValue(TAGAuditTrailMap)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                customProgressBar.closeDialog(0);
                                                UI_BLE.BLE_UI = 30;
                                            }
                                        });
                    }
                }else {

                            DatabaseReference currentRef2 = database.getReference("tagAuditTrail").
                                    child(LockSerial).push();
                            HashMap<String, Object> TAGAuditTrailMap = new HashMap<>();
                            TAGAuditTrailMap.put("tagId", AuditTarilTagID.get(i).toUpperCase());
                            TAGAuditTrailMap.put("auditTrailTime", AuditTrailTimeList.get(i) * 1000);
                            TAGAuditTrailMap.put("UIDOfUser", UpdateFromUID);
                            TAGAuditTrailMap.put("userEmail", UpdateFromEmail);
                            TAGAuditTrailMap.put("updateTime", SystemTimestamp);
                            TAGAuditTrailMap.put("tagName", "N.A");
                            TAGAuditTrailMap.put("auditDeciValue", AuditTrailType.get(i));
                            //Setting the value;
                            currentRef2
                                    .setValue(TAGAuditTrailMap)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            customProgressBar.closeDialog(0);
                                            UI_BLE.BLE_UI = 30;
                                        }
                                    });
                    }

            }
        }
    }
    /**
     * Starts an async read of tagAuditTrail/<lock>, but the method returns right away, with the
     * flag that the caller passed in.
     */
    public static boolean isTagAuditTrailAvailable(String LockSerial, boolean isTagAuditTrailAvailable){

        isAuditTrialFound= isTagAuditTrailAvailable;
        database = FirebaseDatabase.getInstance();
        DatabaseReference mRef = database.getReference("tagAuditTrail").
                child(LockSerial);


        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                snapshot.exists();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return  isAuditTrialFound;
    }

    /**
     * Starts the passcode audit upload. For each passcode it looks up the stored name and
     * timestamp under the lock, counts the lookups as they report, and calls
     * updatePasscodeAuditToServer once the count equals the batch size. Index and RePush are not
     * read here.
     */
    public static void sendingPasscodeAuditTrailToFirebase(List<Integer> Index,
                                                        List<String> PasscodeAuditTrailToFireBase,
                                                        List<Long> AuditTrailTime,
                                                           List<Integer> DeciValues, List<Long> LockBackTime,
                                                        String CurrentUIDofUser,
                                                        String CurrentUserEmail,
                                                        String LockSerial, int RePush){

        database = FirebaseDatabase.getInstance();
        // Same arithmetic as in the tag flow: the result equals the current epoch milliseconds.
        SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);

        AuditTrailPasscodeCounter=0;
        TotalAuditTrail=0;
        passcodeNameMap.clear();
        passcodeUpdateTime.clear();

        TotalAuditTrail=PasscodeAuditTrailToFireBase.size();
        AuditTrailPasscodeList = PasscodeAuditTrailToFireBase;
        AuditTrailTimeList = AuditTrailTime;
        AuditTrailDeciValueList = DeciValues;
        AuditTrailLockBackTimeList=LockBackTime;
        UpdateFromEmail = CurrentUserEmail ;
        UpdateFromUID = CurrentUIDofUser ;

        // Runs from the last passcode to the first; f ties each async result back to its position
        // in the lists.
        for (int i = PasscodeAuditTrailToFireBase.size() - 1; i >= 0; i--) {
            final int f =i;
            SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
            String PasscodeToSearch = PasscodeAuditTrailToFireBase.get(i);
            // The passcode value is saved by index before the query, so the upload pass can write
            // it even when no stored match is found.
            passcodeValueMap.put(i,PasscodeToSearch);


            //Search for the passcode name and update timestamp
            database.getReference(BLEService.decryptPassword("9TG42BPA/EoT1YOJ7buHc/jmV2T0a/I9JfWITKDywbTzas+uLJrUklIwDoz+fQr/"))
                    .child(LockSerial).orderByChild("directionalPasscode")
                    .equalTo(PasscodeToSearch)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.exists()){
                                for (DataSnapshot userSnapshot:snapshot.getChildren()){
                                    database.getReference(BLEService.decryptPassword("9TG42BPA/EoT1YOJ7buHc/jmV2T0a/I9JfWITKDywbTzas+uLJrUklIwDoz+fQr/"))
                                            .child(LockSerial).child(userSnapshot.getKey())
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if(snapshot.exists()){
                                        for (DataSnapshot userInformation:snapshot.getChildren()){
                                            if(userInformation.getKey().equals("name")){
                                                String PasscodeName = userInformation.getValue().toString();
                                                passcodeNameMap.put(f,PasscodeName);

                                            }
                                            else if(userInformation.getKey().equals("timestamp")){
                                                // The stored timestamp is parsed as a double and
                                                // truncated to a long; for example "1700000000000.0"
                                                // becomes 1700000000000, which the upload pass
                                                // compares against the audit time in milliseconds.
                                                double UpdatedTimeStampPasscode = Double.valueOf(userInformation.getValue().toString());
                                                long UpdTimeStmp=(long)UpdatedTimeStampPasscode;
                                                passcodeUpdateTime.put(f,UpdTimeStmp);
                                                // Unlike the tag flow, a passcode counts as found
                                                // when its timestamp field is read, not its name.
                                                AuditTrailPasscodeCounter++;
                                            }
                                        }
                                        if(AuditTrailPasscodeCounter != TotalAuditTrail){
                                            return;
                                        }else{
                                            updatePasscodeAuditToServer(LockSerial);
                                        }
                                    }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                                }
                            }else{
                                // No stored passcode matches this value: it is counted and marked
                                // "N.A" for both name and time.
                                int FailedToFind = Integer.valueOf((int) AuditTrailPasscodeCounter);
                                                    AuditTrailPasscodeCounter++;
                                                    passcodeNameMap.put(f,"N.A");
                                                    passcodeUpdateTime.put(f,"N.A");
                                                    if(AuditTrailPasscodeCounter != TotalAuditTrail){
                                                        return;
                                                    }else{
                                                        updatePasscodeAuditToServer(LockSerial);
                                                    }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

        }

    }

    /**
     * Upload pass for passcode audit entries. It pushes one directionalPassCodeAuditTrail/<lock>
     * record per entry whose deci value is not 249, naming the passcode only when it was stored
     * before the event.
     */
    private static void updatePasscodeAuditToServer(String LockSerial) {
        int counterCompare = 0;
        for (int i = AuditTrailPasscodeList.size() - 1; i >= 0; i--) {
            // counterCompare counts every iteration, including skipped 249 entries, and is added
            // to each time in milliseconds. Example: with three entries all at 1,700,000,000 s,
            // index 2 gets …000001, index 1 …000002 and index 0 …000003, so events in the same
            // second still get distinct times.
            counterCompare++;
            SystemTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() * 1000);
            database = FirebaseDatabase.getInstance();
            if(AuditTrailDeciValueList.get(i)!=249) {
                System.out.println("cmdcmd ke 77999900102341 a "+passcodeUpdateTime.get(i));
                // Found entries hold a Long and missing ones the string "N.A"; both are turned
                // into text before the check.
                if (!passcodeUpdateTime.get(i).toString().contains("N.A")) {
                    // The stored passcode time (ms) is compared with the event time converted to
                    // ms; a passcode created earlier is recorded with its name.
                    if (Long.valueOf(passcodeUpdateTime.get(i).toString()) < (AuditTrailTimeList.get(i) * 1000)) {

                        DatabaseReference currentRef2 = database.getReference("directionalPassCodeAuditTrail").
                                child(LockSerial);

                        HashMap<String, Object> Passcode_Audit_Trail = new HashMap<>();
                        Passcode_Audit_Trail.put("directionalPasscode", passcodeValueMap.get(i));
                        Passcode_Audit_Trail.put("auditTrailTime", (AuditTrailTimeList.get(i) * 1000)+counterCompare);
                        Passcode_Audit_Trail.put("UIDOfUser", UpdateFromUID);
                        Passcode_Audit_Trail.put("userEmail", UpdateFromEmail);
                        Passcode_Audit_Trail.put("updateTime", SystemTimestamp);
                        Passcode_Audit_Trail.put("passcodeName", passcodeNameMap.get(i));
                        Passcode_Audit_Trail.put("auditDeciValue", AuditTrailDeciValueList.get(i));
                        Passcode_Audit_Trail.put("lockBackTime", AuditTrailLockBackTimeList.get(i));

                        //Setting the value;
                        currentRef2
                                .push()
                                .setValue(Passcode_Audit_Trail)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        // BLE_UI is set to 30 after each successful write, so UI
                                        // code watching it reacts as soon as the first entry is
                                        // stored.
                                        UI_BLE.BLE_UI = 30;

                                    }
                                });

                    } else {
                        DatabaseReference currentRef2 = database.getReference("directionalPassCodeAuditTrail").
                                child(LockSerial);

                        HashMap<String, Object> Passcode_Audit_Trail = new HashMap<>();
                        Passcode_Audit_Trail.put("directionalPasscode", passcodeValueMap.get(i));
                        Passcode_Audit_Trail.put("auditTrailTime", (AuditTrailTimeList.get(i) * 1000)+counterCompare);
                        Passcode_Audit_Trail.put("UIDOfUser", UpdateFromUID);
                        Passcode_Audit_Trail.put("userEmail", UpdateFromEmail);
                        Passcode_Audit_Trail.put("updateTime", SystemTimestamp);
                        Passcode_Audit_Trail.put("auditDeciValue", AuditTrailDeciValueList.get(i));
                        Passcode_Audit_Trail.put("lockBackTime", AuditTrailLockBackTimeList.get(i));
                        Passcode_Audit_Trail.put("passcodeName", "N.A");
                    }

                }else{
                    DatabaseReference currentRef2 = database.getReference("directionalPassCodeAuditTrail").
                            child(LockSerial);

                    HashMap<String, Object> Passcode_Audit_Trail = new HashMap<>();
                    Passcode_Audit_Trail.put("directionalPasscode", passcodeValueMap.get(i));
                    Passcode_Audit_Trail.put("auditTrailTime", (AuditTrailTimeList.get(i) * 1000)+counterCompare);
                    Passcode_Audit_Trail.put("UIDOfUser", UpdateFromUID);
                    Passcode_Audit_Trail.put("userEmail", UpdateFromEmail);
                    Passcode_Audit_Trail.put("updateTime", SystemTimestamp);
                    Passcode_Audit_Trail.put("auditDeciValue", AuditTrailDeciValueList.get(i));
                    Passcode_Audit_Trail.put("lockBackTime", AuditTrailLockBackTimeList.get(i));
                    Passcode_Audit_Trail.put("passcodeName", "N.A");
                    //Setting the value;
                    currentRef2
                            .push()
                            .setValue(Passcode_Audit_Trail)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            UI_BLE.BLE_UI = 30;

                        }
                    });
                }

            }
        }
    }

    /**
     * Appends one rating record under appRatingAndReviews/androidApp/appVersionCode<code>, so
     * reviews are grouped by build number; each call creates a new push key. The write's result is
     * not observed.
     */
    public static void sendAppRatingReview(int AppVersionCode, Float RatingScore, String UserReview, String UserEmail, String UserUid, String AppVersionName) {
        database = FirebaseDatabase.getInstance();
        // Device text combines the Android release string with getDeviceName, e.g. "OS: 13, name:
        // Xyz Phone 5".
        String deviceInfo="OS: "+ Build.VERSION.RELEASE + ", name: " + getDeviceName();
        DatabaseReference currentRef = database.getReference("appRatingAndReviews").
                child("androidApp").child("appVersionCode"+AppVersionCode)
                .push();
        HashMap<String, Object> AppRatingandReview = new HashMap<>();
        AppRatingandReview.put("rating", RatingScore);
        AppRatingandReview.put("review", UserReview);
        AppRatingandReview.put("userEmail", UserEmail);
        AppRatingandReview.put("userUid", UserUid);
        AppRatingandReview.put("userDeviceInfo",deviceInfo);
        AppRatingandReview.put("appVersionName", AppVersionName);
        // The time comes from MainActivity.currentTimestamp, not from the clock here.
        AppRatingandReview.put("updateTime", MainActivity.currentTimestamp);

        //Setting the value;
        currentRef
                .setValue(AppRatingandReview);
    }

    /**
     * Marks one-time shares as used. Within retractableSharingRegistry/<sharer uid>, every entry
     * whose shareAccessToken equals the token has allowAccess set to false and hasAccessed set to
     * true.
     */
    public static void changeOTA_status(String SharedByUIDValue, String OTAAccessToken) {

        database = FirebaseDatabase.getInstance();
        DatabaseReference mRef = database.getReference("retractableSharingRegistry").
                child(SharedByUIDValue);

        // The query filters on the server by the token's exact value; more than one match is
        // handled by the loop.
        Query emailQuery = mRef.orderByChild("shareAccessToken").equalTo(OTAAccessToken);
        emailQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                        String keys = userSnapshot.getKey();
                        HashMap<String, Object> OTAupdate = new HashMap<>();
                        OTAupdate.put("allowAccess", false);
                        OTAupdate.put("hasAccessed", true);
                        // updateChildren merges, so the entry's other fields stay as they are.
                        mRef.child(keys).updateChildren(OTAupdate);

                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Scans every child of userLocks/<lock> and removes any child whose shareAccessToken equals
     * the given token. Each child's token is fetched in its own read.
     */
    public static void delete_OTA_lockFromUserLocks(String LockSerial, String OTASharingAccessToken) {

        database.getReference("userLocks").child(LockSerial).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                            userSnapshot.getRef().child("shareAccessToken").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.getValue().toString().equals(OTASharingAccessToken)) {
                                        // getParent() of the token node is the whole user entry,
                                        // so the entire share is removed, not just its token.
                                        snapshot.getRef().getParent().removeValue();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }

                });

    }

    /**
     * Revokes a share from the sharer's side. For each user under userLocks/<lock> that has a
     * sharedBy email, it finds the registered UID for that email and removes entries with this
     * token from retractableSharingRegistry/<that uid>.
     */
    public static void delete_OTA_lockFromRetractAccess(String LockSerial, String OTASharingAccessToken) {

        database.getReference("userLocks").child(LockSerial).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                            if (userSnapshot.hasChild("sharedBy")) {
                                String useremailToFind = userSnapshot.child("sharedBy").getValue().toString();
                                // registeredUsersOnPlatform maps UID to email, so the whole node
                                // is read and matched on the client, one full read per sharedBy
                                // entry.
                                FirebaseDatabase.getInstance().getReference("registeredUsersOnPlatform").
                                        addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    for (DataSnapshot user : snapshot.getChildren()) { //Loop all of Registered Users
                                                        // The email must match exactly; each matching UID
                                                        // leads to its own registry scan.
                                                        if(user.getValue().toString().equals(useremailToFind)) {
                                                            String sharedByUIDValue = user.getKey();
                                                            //Remove the matching share entry from the sharer's retractable registry
                                                            if (sharedByUIDValue != null && !sharedByUIDValue.isEmpty()) {
                                                                FirebaseDatabase.getInstance().getReference("retractableSharingRegistry").
                                                                        child(sharedByUIDValue)
                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot snapshot2nd) {
                                                                                for (DataSnapshot userLockSnapshot : snapshot2nd.getChildren()) {

                                                                                    // Entries without a shareAccessToken are skipped by
                                                                                    // the null check before the comparison.
                                                                                    if (userLockSnapshot.child("shareAccessToken").getValue() != null && userLockSnapshot.child("shareAccessToken").getValue().toString().equals(OTASharingAccessToken)) {

                                                                                        String Key = userLockSnapshot.getKey();
                                                                                        FirebaseDatabase.getInstance()
                                                                                                .getReference("retractableSharingRegistry")
                                                                                                .child(sharedByUIDValue).child(Key).removeValue();
                                                                                    }

                                                                                }

                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError error) {

                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    }
                                                }


                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }

                });
    }

    /**
     * Records a lock or unlock event. When online it pushes an AuditTrail entry with a geocoded
     * place name, overwrites the lock's last access in whereourlocksat and the user's last access
     * in whereyouat, then updates battery status. When offline it queues a JSON copy through
     * BLEService. During an active trip it also appends a marker point to the trip's history.
     */
    public static void shootLockStatusToFirebase(String UserEmailId, String superAdminUid, String lockStatus, String lockSerial, float latitude, float longitude, int batteryLevel) {

       CurrentTimeStamp = MainActivity.currentTimeStampGPS*1000;

        // With a GPS time (seconds), the stamp is that time in ms plus the current sub-second
        // milliseconds plus 500. Example: GPS 1,700,000,000 and a clock ending in 234 ms gives
        // 1,700,000,000,734; with no GPS time, the device clock plus 500 is used.
        if (MainActivity.currentTimeStampGPS > 0){
            CurrentTimeStamp = ( (MainActivity.currentTimeStampGPS* 1000)+(System.currentTimeMillis() % 1000)+500);
        }else {
            CurrentTimeStamp = System.currentTimeMillis()+500;
        }


        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("AuditTrail").
                child(lockSerial);
        DatabaseReference AvailableLockInventoryRef = FirebaseDatabase.getInstance().getReference("whereourlocksat").
                child(lockSerial);
        DatabaseReference ConsumerUids = FirebaseDatabase.getInstance().getReference("whereyouat").
                child(superAdminUid);

        // The push key is generated locally, so it is available even when offline and is stored
        // with the queued record.
        DatabaseReference newRef = mRef.push();


        if (Helper_Network.haveNetworkConnection(MainActivity.context)) {
            String Placemark = MainActivity.context.getResources().getString(R.string.no_address_found);

            // Reverse geocoding runs only when both coordinates are nonzero; any error, including
            // an empty geocoder result, leaves the "no address found" string in place.
            if (latitude != 0 && longitude != 0) {
                try {
                    Placemark = getReverseGeoLocationString(latitude, longitude);
                }catch (Exception e){
                    Placemark = MainActivity.context.getResources().getString(R.string.no_address_found);
                }
            }
            HashMap<String, Object> auditTrailDetails = new HashMap<>();
            auditTrailDetails.put("time", CurrentTimeStamp);
            auditTrailDetails.put("UIDOfUser", superAdminUid);
            auditTrailDetails.put("userEmail", UserEmailId);
            auditTrailDetails.put("Latitude", latitude);
            auditTrailDetails.put("Longitude", longitude);
            auditTrailDetails.put("lockedStatus", lockStatus);
            auditTrailDetails.put("Placemark", Placemark);

            // Each event gets a new AuditTrail child, while the two last-access nodes below are
            // overwritten with setValue and keep only the latest event.
            newRef.setValue(auditTrailDetails);

            //Last access update to server
            HashMap<String, Object> StampLastAccess = new HashMap<>();
            StampLastAccess.put("accessedPlatform", "Android");
            StampLastAccess.put("emailOfUser", UserEmailId);
            StampLastAccess.put("lastAccessedTime", CurrentTimeStamp);
            StampLastAccess.put("LatitudeLastAccessed", latitude);
            StampLastAccess.put("LongitudeLastAccessed", longitude);
            StampLastAccess.put("UIDOfUser", superAdminUid);
            StampLastAccess.put("Placemark", Placemark);

            AvailableLockInventoryRef.setValue(StampLastAccess);


            //Last access of this user

            HashMap<String, Object> ConsumerUidUpdateInformation = new HashMap<>();
            ConsumerUidUpdateInformation.put("accessedPlatform","Android");
            ConsumerUidUpdateInformation.put("emailOfUser", UserEmailId);
            ConsumerUidUpdateInformation.put("lastAccessedTime",CurrentTimeStamp);
            ConsumerUidUpdateInformation.put("LatitudeLastAccessed",latitude);
            ConsumerUidUpdateInformation.put("LongitudeLastAccessed",longitude);
            ConsumerUidUpdateInformation.put("SerialOfLockAccessed",lockSerial);
            ConsumerUidUpdateInformation.put("Placemark", Placemark);

            ConsumerUids.setValue(ConsumerUidUpdateInformation);


            //Method to update lock hardware status..
            updateLockHardwareStatus(batteryLevel);

        } else {

            //Recording audit trail offline
            try {
                String dataToRecord = lockSerial;
                JSONObject objectToSend = new JSONObject();
                objectToSend.put("serial", dataToRecord);
                // The offline record stores its time as text and omits the sub-second and +500
                // adjustments used online.
                if (MainActivity.currentTimeStampGPS > 0){
                    objectToSend.put("time", String.valueOf(MainActivity.currentTimeStampGPS * 1000));
                }else {
                    objectToSend.put("time", String.valueOf(System.currentTimeMillis() ));
                }

                objectToSend.put("UIDOfUser",superAdminUid);
                objectToSend.put("userEmail",UserEmailId);
                objectToSend.put("Latitude",String.valueOf(latitude));
                objectToSend.put("Longitude",String.valueOf(longitude));
                objectToSend.put("lockedStatus",lockStatus);
                objectToSend.put("Placemark",MainActivity.context.getResources().getString(R.string.no_address_found));
                // Storing the push key lets the queued record be written later under the key
                // reserved here.
                objectToSend.put("pushKey",newRef.getKey());


                BLEService.storeOfflineAuditTrail(objectToSend);

            } catch (JSONException e) {
                // A JSON error is rethrown unchecked, so the offline queue never receives a
                // partial record.
                throw new RuntimeException(e);
            }
        }

        //Live location tracking,
        if(trackingInfo.isOnTrip()){

            // Path is trackingHistory/<super admin uid>/<user uid>/<tracking id>/trackPoints, and
            // each point is a pushed child.
            String whereOurUserAtref = "trackingHistory" + "/" + userInfo.getSuperAdminUID() +
                    "/" + userInfo.getUserUID()+"/"+trackingInfo.getTrackingId()+"/trackPoints";

            DatabaseReference whereOurUserAtPostRef = FirebaseDatabase.getInstance().getReference(whereOurUserAtref);
            DatabaseReference currentRef = whereOurUserAtPostRef.push();

            double lat=trackingInfo.getCurrentLocation().getLatitude();
            double lng=trackingInfo.getCurrentLocation().getLongitude();

            HashMap<String, Object> pushMessageToFireBase = new HashMap<>();
            pushMessageToFireBase.put("latitude", lat);
            pushMessageToFireBase.put("longitude", lng);
            pushMessageToFireBase.put("time", CurrentTimeStamp);
            pushMessageToFireBase.put("type", "markerPoint");
            pushMessageToFireBase.put("lockSerial", lockSerial);
            pushMessageToFireBase.put("lockStatus", lockStatus);

            currentRef.setValue(pushMessageToFireBase);

        }


    }

    /**
     * Writes battery data to lockHardwareStatus/<selected lock serial> only when the selected lock
     * has reported a battery level, merging fields with updateChildren.
     */
    public static void updateLockHardwareStatus(int batteryLevel) {

        // The same conversion as elsewhere leaves the current epoch milliseconds in lastUpdated.
        CurrentTimeStamp = TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() * 1000);
        // The reference is built from the lock serial before the null check below.
        DatabaseReference batteryReference = database.getReference("lockHardwareStatus").
                child(lockInfo.getLockSerialNumber());
        if (lockInfo.isBatteryLevelReceived()){
            // Zero and negative readings are stored as 0; for example, -1 becomes 0.
            if (batteryLevel <= 0 ){ // if invalid battery received initialize it to 0
                batteryLevel=0;
            }

            if (lockInfo.getLockSerialNumber() != null){
                HashMap<String, Object> hardwareStatusHashMap = new HashMap<>();
                hardwareStatusHashMap.put("batteryLevel", batteryLevel);
                hardwareStatusHashMap.put("lastUpdated", CurrentTimeStamp);
                hardwareStatusHashMap.put("lockSerial", lockInfo.getLockSerialNumber());
                hardwareStatusHashMap.put("accessedPlatform","Android");
                hardwareStatusHashMap.put("UIDOfUser",userInfo.getUserUID());
                batteryReference.updateChildren(hardwareStatusHashMap);
            }

        }


    }
    /**
     * Adds a directional passcode under the passcode node for the given lock. A generated push key
     * is used as both the child name and the stored id, so deleting by index or by id can locate
     * it.
     */
    public static void sendDirectionCodeToServer(String CurrentSelectedLockSerial, String directionalEmoji
            , String directionalPasscode, String directionalPasscodeName, int PushIndex) {
CurrentTimeStamp = TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() * 1000);
 DatabaseReference mRef = database.getReference( BLEService.decryptPassword("9TG42BPA/EoT1YOJ7buHc/jmV2T0a/I9JfWITKDywbTzas+uLJrUklIwDoz+fQr/")). child(CurrentSelectedLockSerial);
 DatabaseReference newRef = mRef.push();
 HashMap<String, Object> PasscodeAddition = new HashMap<>();
PasscodeAddition.put("directionalEmoji", directionalEmoji);
PasscodeAddition.put("directionalPasscode", directionalPasscode);
        PasscodeAddition.put("index", PushIndex);
        PasscodeAddition.put("name", directionalPasscodeName);
        PasscodeAddition.put("timestamp", CurrentTimeStamp);

// The key from push() is generated locally, so it can be placed in the record before the write.
PasscodeAddition.put("id", newRef.getKey());
mRef.child(newRef.getKey()).setValue(PasscodeAddition);


        }

    /**
     * Deletes every passcode under the lock whose index field equals passcode_id, setting BLE_UI
     * to 33 after each removal is issued.
     */
    public static void deletePasscode(String CurrentSelectedLockSerial, int passcode_id) {

         DatabaseReference mRef = database.getReference(BLEService.decryptPassword("9TG42BPA/EoT1YOJ7buHc/jmV2T0a/I9JfWITKDywbTzas+uLJrUklIwDoz+fQr/"))
                 .child(CurrentSelectedLockSerial);
         mRef.push();
         // equalTo with an int matches only numeric index values, which is how
         // sendDirectionCodeToServer stores them.
         mRef.orderByChild("index").equalTo(passcode_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                                userSnapshot.getRef().removeValue();
                                UI_BLE.BLE_UI = 33;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Builds a readable device name. When the model already starts with the manufacturer
     * (case-insensitive) only the model is used: manufacturer "xyz" with model "xyz Phone" gives
     * "Xyz Phone", while model "Phone 5" gives "Xyz Phone 5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and returns null or empty input as ""; for example
     * "xyz" becomes "Xyz", and "Xyz" is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reverse-geocodes with the app context and the default locale, asking for at most one result,
     * and returns only that result's first address line. An empty result makes get(0) throw, which
     * shootLockStatusToFirebase catches.
     */
    public static String getReverseGeoLocationString(double Latitude, double Longitude) throws IOException {

        String LocationPlacemark="";

        //Extract the Placemark from Reverse GeoLocation
        Geocoder geocoder = new Geocoder(MainActivity.context, Locale.getDefault());
        // Geocoder.getFromLocation blocks while it resolves and throws IOException on network or
        // service failure, so this runs on the caller's thread.
        List<Address> addressListReverse = geocoder.getFromLocation( Latitude, Longitude, 1);

        String addressLine = addressListReverse.get(0).getAddressLine(0);
        String locality = addressListReverse.get(0).getLocality();
        String adminArea = addressListReverse.get(0).getAdminArea(); //Region of Country
        String countryName = addressListReverse.get(0).getCountryName();
        String postalCode = addressListReverse.get(0).getPostalCode();
        String knownName = addressListReverse.get(0).getFeatureName(); // Only if available else return NULL

        // The address line is returned as the full placemark; it can be null when the geocoder
        // provides no line.
        LocationPlacemark = addressLine;

        return  LocationPlacemark;

    }
}
