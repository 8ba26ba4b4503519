package com.drasaren.drasaren_commercial;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipient management screen; its static lists are shared with Activity_ManageRecipientsAddGroup and ArrayAdapter_ManageRecipients.
 */
public class Activity_manage_recipients extends AppCompatActivity {
    public static List<String> recipient_email = new ArrayList<>();
    public static List<String> recipient_name = new ArrayList<>();
    public static List<Boolean> recipient_checked_list = new ArrayList<>();
    public static List<String> recipient_selected_email_list = new ArrayList<>();
    public static List<String> recipient_selected_name_list = new ArrayList<>();
}
