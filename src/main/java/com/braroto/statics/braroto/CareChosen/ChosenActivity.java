/*
 * Shows a pull-to-refresh list of ItemList entries, loads it on background threads and opens a
 * detail screen for the tapped row. RefreshThread fetches the full list, and UpdataThread fetches
 * up to four more items when scrolling stops at the bottom. Both post results to mHander, which
 * runs on the main thread and updates the adapter and views. Message code 0x00 carries a full list
 * and replaces the adapter, 0x01 carries one extra item, and 0x02 carries an exception and shows a
 * toast. The updataThread field keeps a second load-more thread from starting while one is set.
 */
package com.braroto.statics.braroto.CareChosen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.braroto.statics.braroto.R;

import java.util.ArrayList;
import java.util.List;

public class ChosenActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ListView lv_choice;
    private List<ItemList> vol_list;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One past the index of the last visible row, kept by onScroll and read by
     * onScrollStateChanged.
     */
    private int visibleLastIndex = 0;

    private ChoiceAdapter choiceAdapter;
    private Activity activity;
    private UpdataThread updataThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen);
        activity=this;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_green);
        lv_choice = (ListView) findViewById(R.id.lv_choice);

        initListener();
        vol_list = new ArrayList<ItemList>();
        // The blocking dialog is dismissed by the handler on either the 0x00 or the 0x02 message.
        progressDialog = ProgressDialog.show(this, "提示", "正在加载");
        new RefreshThread().start();
    }

    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                vol_list = new ArrayList<ItemList>();
                new RefreshThread().start();
            }
        });

        lv_choice.setOnItemClickListener(this);
        lv_choice.setOnScrollListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's fields and its position to ItemChoiceActivity as extras.
        Intent intent=new Intent(this,ItemChoiceActivity.class);
        ItemList itemList= (ItemList) choiceAdapter.getItem(position);

        intent.putExtra("title",itemList.getTitle());
        intent.putExtra("poet",itemList.getPoet());
        intent.putExtra("reciter",itemList.getReciter());
        intent.putExtra("jxCover",itemList.getUrl_jxCover());
        intent.putExtra("poem",itemList.getUrl_mp3());
        intent.putExtra("article",itemList.getUrl_poem());
        intent.putExtra("avatar",itemList.getUrl_avatar());
        intent.putExtra("intro",itemList.getUrl_intro());
        intent.putExtra("position",position);

        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bottom is reached when visibleLastIndex equals the item count. With first visible
        // row 5, 4 rows shown and 9 items, 5 + 4 = 9, and a load-more thread starts if none is
        // set.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& visibleLastIndex == choiceAdapter.getCount()){
            if(updataThread==null){
                updataThread = new UpdataThread();
                updataThread.start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    class RefreshThread extends Thread{
        @Override
        public void run() {
            ContactService contactService = new ContactService();
            Message msg = new Message();
            try {
                vol_list = contactService.getInfos();
                msg.what = 0x00;
                msg.obj = vol_list;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 0x02;
                msg.obj = e;
            }
            mHander.sendMessage(msg);
        }
    }

    class UpdataThread extends Thread{
        @Override
        public void run() {
            // Each of the four rounds calls getMore once and sends its item with the round number
            // in arg1. A null item ends the thread, and an exception sends a 0x02 message while
            // the loop goes on to the next round.
            for(int i = 0;i<4;++i){
                Message msg = new Message();
                try{
                    ContactService contactService=new ContactService();
                    ItemList itemList=contactService.getMore();
                    if (itemList==null) {
                        return;
                    }else{
                        msg.what=0x01;
                        msg.arg1=i;
                        msg.obj=itemList;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    msg.what=0x02;
                    msg.obj=e;
                }
                mHander.sendMessage(msg);
            }
        }
    }

    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0x00){
                List<ItemList> contacts = (List<ItemList>)msg.obj;
                // A new adapter is built around the freshly fetched list, so a refresh discards
                // items added by earlier load-more rounds.
                choiceAdapter = new ChoiceAdapter(getApplicationContext(), contacts,activity);
                lv_choice.setAdapter(choiceAdapter);

                swipeRefreshLayout.setRefreshing(false);
                // Clearing the guard lets the next scroll to the bottom start a fresh load-more
                // thread.
                updataThread = null;
                progressDialog.dismiss();
            }else if(msg.what==0x01){
                ItemList itemList = (ItemList)msg.obj;
                choiceAdapter.addItem(itemList);
                choiceAdapter.notifyDataSetChanged();
                // Round 3 is the last of the four, so its item clears the guard.
                if(msg.arg1==3){
                    updataThread = null;
                }
            }else if(msg.what==0x02){
                Toast.makeText(getApplicationContext(), "网络访问异常", Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                updataThread = null;
                progressDialog.dismiss();
            }
        }
    };
}
