/*
 * Lets the user rate a lesson with a star bar, write a comment, and hand both to AddCommentTask.
 * start passes the LessonInfo as an extra, getIntentData reads it, and bindLessonInfo shows its
 * cover and name in views that the ViewBinding class binds to the annotated fields. Each star
 * change updates the score text and a hint line. The publish button sends the text, the current
 * star mark, and the lesson's school and lesson ids.
 */
package com.norrorix.education.store.a.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.thread.comment.AddCommentTask;
import com.norrorix.education.store.utils.filter.CommentCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.starbar.StarBar;

public class PublishCommentActivity extends BaseActivity implements CommentCallback {
    /**
     * Set in getIntentData and cleared in onDestroy. This class uses its own reference, not this
     * field, as the context for Glide and for the comment task.
     */
    public static PublishCommentActivity instance;
    @BindView(R.id.back_view)
    RelativeLayout mBack_View;
    @BindView(R.id.title_text)
    TextView mTitle_Text;
    @BindView(R.id.star_bar)
    StarBar mStar_Bar;
    @BindView(R.id.fraction_text)
    TextView mFraction_Text;
    @BindView(R.id.type_text)
    TextView mType_Text;
    @BindView(R.id.lessonname_text)
    TextView mLessonName_Text;
    @BindView(R.id.cover_img)
    ImageView mCover_Img;
    @BindView(R.id.publish_text)
    TextView mPublish_Text;
    @BindView(R.id.content_edit)
    TextView mContent_Edit;

    private final int commentType = 0;
    private LessonInfo lessonInfo;// 课程信息数据

    public PublishCommentActivity() {
        lessonInfo = new LessonInfo();
    }

    /**
     * 启动评语发布
     *
     * @param context
     * @param lessonInfo 课程信息
     */
    public static void start(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, PublishCommentActivity.class);
        intent.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_publish_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cover and name are bound every time; the default 5-star mark is set only on a
        // fresh start.
        bindLessonInfo(savedInstanceState == null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        instance = this;
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
    }

    @Override
    public void initUI() {
        mTitle_Text.setText(R.string.jm_lesson_evaluation_str);
        mStar_Bar.setStarMark(lessonInfo.mScore);
    }

    @Override
    public void addEventListener() {
        mStar_Bar.setCanClick(true);
        mStar_Bar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                // The mark is shown as float text, so 4.5 appears as "4.5".
                mFraction_Text.setText("" + mark);
                // Marks pair up by half steps into five hints: 5 or 4.5, 4 or 3.5, 3 or 2.5, 2 or
                // 1.5; anything else, such as 1 or 0.5, falls to the last hint.
                if (mark == 5 || mark == 4.5f)
                    mType_Text.setText(R.string.jm_hint52_str);
                else if (mark == 4 || mark == 3.5f)
                    mType_Text.setText(R.string.jm_hint53_str);
                else if (mark == 3 || mark == 2.5f)
                    mType_Text.setText(R.string.jm_hint54_str);
                else if (mark == 2 || mark == 1.5f)
                    mType_Text.setText(R.string.jm_hint55_str);
                else
                    mType_Text.setText(R.string.jm_hint56_str);
            }
        });
    }

    /**
     * 绑定课程信息数据
     */
    private void bindLessonInfo(boolean freshStart) {
        // Glide shows the placeholder image while the cover path loads into the cover view.
        Glide.with(this)
                .load(lessonInfo.mFaceImgPath)
                .placeholder(R.mipmap.ic_lesson_normal_background)
                .into(mCover_Img);
        mLessonName_Text.setText(lessonInfo.mLessonName);//设置课程
        if (freshStart)
            mStar_Bar.setStarMark(5);//默认5分
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Empty text stops the submit with a toast; text made only of spaces is not empty and
        // passes.
        if (mContent_Edit.getText().toString().isEmpty())
            StoreUtils.showToast(this, "请输入评语哦！");
        else
            new AddCommentTask(this, this,
                    String.valueOf(lessonInfo.mSchoolId),
                    String.valueOf(lessonInfo.mLessonId),
                    mContent_Edit.getText().toString(),
                    mStar_Bar.getStarMark(), 0)
                    .submit();
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @OnClick({R.id.back_view, R.id.cover_img, R.id.publish_text})
    public void onViewClicked(View view) {
        // Back and publish are the handled ids; back closes with the right-side transition and
        // publish runs submitComment.
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.publish_text:
                submitComment();
                break;
        }
    }

    /**
     * Required by CommentCallback, since submitComment registers this activity as the task's
     * callback.
     */
    @Override
    public void onCommentItemChanged(int token, CommentInfo commentInfo) {
    }
}
