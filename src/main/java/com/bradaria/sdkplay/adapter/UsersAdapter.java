/*
 * Feeds a list view of saved accounts. Each row shows the user name and a formatted last-login
 * time, plus a delete icon. The adapter keeps the list it was given rather than a copy, so
 * removals made here also change the caller's list. Deleting a row removes that user, refreshes
 * the rows, and writes the remaining users back through PasswordUtils in reverse order.
 */
package com.bradaria.sdkplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaria.sdkplay.open.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DateUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UsersAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<User> mData;
    /**
     * A String.format pattern read once from resources and given one argument in getView, the
     * formatted last-login date.
     */
    private String lastLoginTimeFormat;

    public UsersAdapter(Context context, List<User> data) {
        mContext = context;
        lastLoginTimeFormat=context.getResources().getString(CommonUtils.getResourceByString(mContext,"bradaria_last_login_time"));
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 gives null instead of throwing.
        if(position < 0 || position >= mData.size())
            return null;
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts after a deletion above it.
        return position;
    }

    /**
     * Kept in the row's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView mAccountName;
        ImageView mAccountDelete;
        ImageView mAccountHead;
        TextView mLastLoginTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        User user = mData.get(position);

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // built. Otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(CommonUtils.getResourceByLayout(mContext,"bradaria_select_account_item"), null);
            holder.mAccountName = (TextView) convertView.findViewById(CommonUtils.getResourceById(mContext,"tv_account_name"));
            holder.mAccountDelete = (ImageView) convertView.findViewById(CommonUtils.getResourceById(mContext,"iv_account_delete"));
            holder.mAccountHead = (ImageView) convertView.findViewById(CommonUtils.getResourceById(mContext,"iv_user_head"));
            holder.mLastLoginTime = convertView.findViewById(CommonUtils.getResourceById(mContext, "tv_last_login_time"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mAccountName.setText(user.getUserName());
        // The stored login time is read as epoch milliseconds by Date, so a value of 0 shows the
        // epoch start.
        String lastLogin = String.format(lastLoginTimeFormat, DateUtils.setTime(new Date(user.getLastLoginTime())));
        holder.mLastLoginTime.setText(lastLogin);
        holder.mLastLoginTime.setText(lastLogin);

        // The user rides on the delete icon's tag, so the single shared listener knows which user
        // was tapped even after the row is recycled for another position.
        holder.mAccountDelete.setTag(user);
        holder.mAccountDelete.setOnClickListener(mDeleteListener);

        return convertView;
    }

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = (User) v.getTag();
            if (user != null) {
                // Removes the first entry equal to the tagged user, then refreshes before saving,
                // so the row disappears even if saving is slow.
                mData.remove(user);

                UsersAdapter.this.notifyDataSetChanged();

                // Reverses a copy so the displayed order stays as it is. With A, B, C left on
                // screen, the store receives C, B, A.
                List<User> savedUsers = new ArrayList<User>(mData);
                Collections.reverse(savedUsers);
                PasswordUtils.saveUsers(savedUsers);
            }
        }
    };
}
