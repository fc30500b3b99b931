/*
 * Feeds a ListView with rows built from a list of ItemList entries, each showing title, poet,
 * reciter, a "VOL." number and a banner image loaded through Glide. New rows are inflated once and
 * their views are cached in a ViewHolder stored as the row's tag; recycled rows reuse that holder
 * and only get new text and a new image. The list is held by reference, so addItem changes what
 * getCount and getView see, and the caller must notify the adapter afterwards.
 */
package com.braroto.statics.braroto.CareChosen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braroto.statics.braroto.R;

import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;

    private List<ItemList> choiceList;

    private RequestManager requestManager;

    public ChoiceAdapter(Context context, List<ItemList> choiceList, Activity activity) {
        this.context = context;
        this.choiceList = choiceList;
        this.activity = activity;
        // One Glide request manager, bound to the given context, serves every row's banner load.
        requestManager=Glide.with(context);
    }

    @Override
    public int getCount() {
        return choiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return choiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_choice,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_poet= (TextView) convertView.findViewById(R.id.tv_poet);
            viewHolder.tv_reciter= (TextView) convertView.findViewById(R.id.tv_reciter);
            viewHolder.tv_vol= (TextView) convertView.findViewById(R.id.tv_vol);
            viewHolder.iv_banner= (ImageView) convertView.findViewById(R.id.iv_banner);

            // Measuring with unspecified specs gives the banner's natural width before layout. The
            // height is then set to width divided by 2.63, so a width of 263 px gives 100 px,
            // truncated by the int cast.
            int w= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
            viewHolder.iv_banner.measure(w, h);
            int width=viewHolder.iv_banner.getMeasuredWidth();
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) viewHolder.iv_banner.getLayoutParams();
            int height= (int) (width/2.63);
            params.height=height;
            viewHolder.iv_banner.setLayoutParams(params);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        ItemList itemList=choiceList.get(position);
        // A null entry leaves the row showing whatever it held before.
        if(itemList!=null){
            viewHolder.tv_title.setText(itemList.getTitle());
            viewHolder.tv_poet.setText(itemList.getPoet());
            viewHolder.tv_reciter.setText(itemList.getReciter());
            viewHolder.tv_vol.setText("VOL."+itemList.getVol());
            // Resetting to the placeholder first keeps a recycled row from showing the previous
            // item's banner while the new one loads.
            viewHolder.iv_banner.setImageResource(R.drawable.banner_holder);
            requestManager.load(itemList.getUrl_banner()).placeholder(R.drawable.banner_holder).into(viewHolder.iv_banner);
        }
        return convertView;
    }

    /**
     * Appends to the list passed to the constructor; the caller calls notifyDataSetChanged for the
     * row to appear.
     */
    public void addItem(ItemList item){
        choiceList.add(item);
    }

    class ViewHolder{
        TextView tv_title;
        TextView tv_poet;
        TextView tv_reciter;
        TextView tv_vol;
        ImageView iv_banner;
    }
}
