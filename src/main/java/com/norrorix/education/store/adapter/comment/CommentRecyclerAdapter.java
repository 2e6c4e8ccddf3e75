/*
 * Lists lesson comments with the author's name, time, star score, text and avatar, and lets the
 * logged-in user delete their own comments. The constructor resolves the current user's id once,
 * and onBindViewHolder shows the delete label only on comments whose user id matches it. A delete
 * click opens a confirmation dialog, which submits a DeleteCommentTask with this adapter and the
 * row position. twoIntFilter with type 0 removes the comment at a position and refreshes the whole
 * list.
 */
package com.norrorix.education.store.adapter.comment;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.thread.comment.DeleteCommentTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.norrorix.education.store.view.starbar.StarBar;

import java.util.ArrayList;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.CommentViewHolder> implements FilterListener {

    /**
     * The constructor replaces this with the caller's list, and twoIntFilter removes entries from
     * that same list.
     */
    private ArrayList<CommentInfo> comments = new ArrayList<>();
    private final int noUserId = 0;

    private LayoutInflater inflater;

    private Context context;

    private Point size = new Point(0, 0);
    /**
     * Looked up once from the stored user record for the login uid, so this adapter does not see a
     * later login change.
     */
    private String currentUserId = "";

    public CommentRecyclerAdapter(Context context, ArrayList<CommentInfo> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(this.context);
        currentUserId = UserDao.getInstance(context).findUser(StoreUtils.getLoginUid(context)).mRealUserId;
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_lesson_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentInfo comment = comments.get(position);
        // All three views get the same kind of listener, but onClick acts only on the delete
        // label, so clicks on the row or the reply label do nothing.
        holder.container.setOnClickListener(new CommentClickListener(comment, position));
        holder.replyText.setOnClickListener(new CommentClickListener(comment, position));
        holder.deleteText.setOnClickListener(new CommentClickListener(comment, position));
        holder.nameText.setText(comment.mNickName);
        holder.timeText.setText(comment.mAddTime);
        holder.starBar.setStarMark(comment.mScore);
        holder.contentText.setText(comment.mContent);
        // The label is made invisible rather than gone, so it keeps its space in the layout.
        if(comment.mUserId.equals(currentUserId)){
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.INVISIBLE);
        }
        // Glide shows the placeholder until the small face image loads, and dontAnimate skips the
        // fade between the two.
        Glide.with(context).load(comment.mSmallFaceImg).placeholder(R.mipmap.ic_image_before_loading).dontAnimate().into(holder.headImage);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public TextView nameText;
        public TextView timeText;
        public StarBar starBar;
        public TextView contentText;
        public TextView deleteText;
        public TextView replyText;
        public CircleImageView headImage;

        public CommentViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.item_view);
            this.nameText = (TextView) view.findViewById(R.id.username_text);
            this.timeText = (TextView) view.findViewById(R.id.addtime_text);
            this.starBar = (StarBar) view.findViewById(R.id.star_bar);
            this.contentText = (TextView) view.findViewById(R.id.content_text);
            this.deleteText = (TextView) view.findViewById(R.id.delete_text);
            this.replyText = (TextView) view.findViewById(R.id.reply_text);
            // The star bar only displays the score; taps do not change it.
            this.starBar.setCanClick(false);
            this.headImage = (CircleImageView) view.findViewById(R.id.head_img);

            this.headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Each measure pass overwrites the shared size with the latest avatar
                    // dimensions.
                    size.set(width, height);
                }
            });
        }
    }

    public class CommentClickListener implements View.OnClickListener{
        private CommentInfo comment;
        private int position;

        public CommentClickListener(CommentInfo comment, int position){
            this.comment = comment;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Taps that StoreUtils.isFastDoubleClick reports as too quick are ignored.
            if(!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    case R.id.delete_text:
                        showDeleteDialog(comment, position);
                        break;
                }
            }
        }
    }

    /**
     * Builds a two-button dialog. Cancel only dismisses it, while delete dismisses it and then
     * submits the task with type 0 and the row position captured at bind time.
     */
    private void showDeleteDialog(final CommentInfo comment, final int position){
        final NormalDialog dialog = new NormalDialog(context);
        dialog.showMessage("确定删除此条评论吗？");
        dialog.setCancelButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setSureButton(R.string.jm_delete_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new DeleteCommentTask(context, CommentRecyclerAdapter.this, comment, 0, position).submit();
            }
        });
    }


    @Override
    public void twoIntFilter(int type, int position) {
        switch (type){
            case 0:
                comments.remove(position);
                notifyDataSetChanged();
                break;
        }
    }
}
