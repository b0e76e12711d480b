/*
 * Contacts tab. onCreateView builds the list and asks MainActivity to request the contacts
 * permission, and loadContacts fills the list once access is granted. loadContacts queries every
 * phone entry sorted by display name. It keeps a SendMessageEnty per row in contacts and a
 * matching name/phone map for the SimpleAdapter, so a tapped position indexes both in the same
 * way. A tap opens SendActivity in SMS mode for that entry.
 */
package com.wellara.duidui.phone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellara.duidui.MainActivity;
import com.wellara.duidui.R;
import com.wellara.duidui.common.BaseFragment;
import com.wellara.duidui.sendmessage.SendActivity;
import com.wellara.duidui.sendmessage.SendMessageEnty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search tab: lists the phone's contacts once READ_CONTACTS is granted. Picking one sends to
 * that number by SMS.
 */
public class SearchFragment extends BaseFragment {
    private ListView list;
    private View no_result;
    /**
     * Read by list position in the click handler, so it must stay in the same order as the rows
     * given to the adapter.
     */
    private final List<SendMessageEnty> contacts = new ArrayList<SendMessageEnty>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        list = (ListView) view.findViewById(R.id.country_lvcountry);
        no_result = view.findViewById(R.id.no_result);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SendActivity.class);
                intent.putExtra("user", contacts.get(position));
                intent.putExtra("type", "type_sms");
                startActivity(intent);
            }
        });
        ((MainActivity) getActivity()).requestContactsPermission();
        return view;
    }

    /**
     * Reads every contact's name and number.
     */
    public void loadContacts() {
        // Cleared so that a repeat load replaces the entries instead of appending to them.
        contacts.clear();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // The query returns one row per phone number, so a contact with two numbers appears twice.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // If query returns null, the list gets an empty adapter and the no_result view is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SendMessageEnty enty = new SendMessageEnty();
                enty.name = cursor.getString(0);
                enty.phone_number = cursor.getString(1);
                // Set on every contact entry; the entries SearchFriends builds leave it unset.
                enty.is_phone_number = 1;
                contacts.add(enty);
                Map<String, String> row = new HashMap<String, String>();
                row.put("name", enty.name);
                row.put("phone", enty.phone_number);
                rows.add(row);
            }
            cursor.close();
        }
        list.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.phone_item,
                new String[]{"name", "phone"}, new int[]{R.id.name, R.id.phone}));
        no_result.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
