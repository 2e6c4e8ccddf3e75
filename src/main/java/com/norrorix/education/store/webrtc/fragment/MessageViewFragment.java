/*
 * Chat panel fragment with a message list, a text box and send and return buttons. Messages live
 * in an in-memory list: addMessage appends to it and an anonymous BaseAdapter renders it. Send
 * hands the typed text to the parent MutiCallActivity and empties the box; return asks that
 * activity to hide the list. The parent must be supplied through setParentActivity before any
 * button is pressed. addMessage does not notify the adapter, so the list view, exposed as
 * mMessageView, must be refreshed by the caller.
 */
package com.norrorix.education.store.webrtc.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.webrtc.draw.MessageItem;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处理聊天的一些常用操作
 * 1，  send message
 */
public class MessageViewFragment extends Fragment implements View.OnClickListener{
    /**
     * Stays null until setParentActivity is called; onClick dereferences it for both buttons.
     */
    private MutiCallActivity mutiCallActivity = null;
    public ListView mMessageView = null;
    private EditText mEditText =  null;
    /**
     * Sole data source for the adapter. Entries are only appended; nothing here removes them.
     */
    private List<MessageItem> messageList = new ArrayList<MessageItem>();
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return: {
                mutiCallActivity.showMessageList(false);
                break;
            }
            case R.id.sendmessage: {
                // Only a zero-length text is skipped; text made of spaces is still sent.
                if (!mEditText.getText().toString().isEmpty()){
                    mutiCallActivity.sendTextMessage(mEditText.getText().toString());
                    mEditText.setText("");
                }
                break;
            }
            default:
                break;
        }

    }

    public void setParentActivity(MutiCallActivity theActicity){
        mutiCallActivity = theActicity;
    }

    @Override
    public View onCreateView(LayoutInflater mInflter, ViewGroup container, Bundle savedInstanceState) {
        View view = mInflter.inflate(R.layout.messagefragment, container, false);
        view.findViewById(R.id.sendmessage).setOnClickListener(this);
        view.findViewById(R.id.button_return).setOnClickListener(this);
        mMessageView = (ListView) view.findViewById(R.id.messagelist);
        mEditText = (EditText) view.findViewById(R.id.editmessage);
        mMessageView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return messageList.size();
            }

            // Rows are built in getView by indexing messageList directly, not through getItem or
            // getItemId.
            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one, and inflates a new row
                // otherwise.
                if (convertView == null) {
                    Log.i("info:", "没有缓存，重新生成" + position);
                    convertView = mInflter.inflate(R.layout.list_row, null);
                } else {
                    Log.i("info:", "有缓存，不需要重新生成" + position);
                }
                MessageItem messsageItem = messageList.get(position);

                TextView name = (TextView) convertView.findViewById(R.id.tv_username);
                // Messages from other users show their name in blue; the own-message label is
                // cyan.
                if (messsageItem.getUserName()==""){ //说明是自己发送的数据
                    name.setText("我");
                    name.setTextColor(Color.CYAN);
                }else {
                    name.setText(messsageItem.getUserName());
                    name.setTextColor(Color.BLUE);
                }

                name.setTextSize(13);

                TextView message = (TextView) convertView.findViewById(R.id.tv_message);
                message.setText(messsageItem.getMessage());
                message.setTextSize(12);

                return convertView;
            }
        });

        return view;
    }
    public int getMessageCount(){
        return messageList.size();
    }

    public void addMessage(String username,String message,String datatime){
        // The "hh" pattern is 12-hour with no AM/PM marker, so 14:05:09 is stored as "02:05:09".
        if (datatime == ""){ //系统时间设置
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            datatime =  format.format(new Date()) ;
        }
        MessageItem messageItem = new MessageItem();
        // A 1-based position taken from the list size before the add: the first message gets "1",
        // the second "2".
        messageItem.setSequenceNumber(String.valueOf(messageList.size()+1));
        messageItem.setUserName(username);
        messageItem.setMessage(message);
        messageItem.setDatetime(datatime);
        // The adapter is not notified here, so the row appears only after the list view refreshes.
        messageList.add(messageItem);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
