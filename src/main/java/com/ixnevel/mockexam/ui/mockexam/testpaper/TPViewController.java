/*
 * Builds the on-screen layout for one test-paper question at a time. createBaseViewForType takes
 * the entity at a position in the list given to the constructor, routes on its category and
 * categoryFlag values, and hands it to one of the create…For builders. Most routes first clear
 * mCoreLayout and inflate a fresh container; they then append description headers, text cells,
 * pictures, input boxes or choice widgets built from the entity's nested fields. One route appends
 * to the container already on screen instead. Most builders finish by passing the entity and the
 * container to the optional TPViewControllerCallback.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.utils.DeviceUtil;
import com.example.ui.utils.DisplayUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.blanks.BlanksEntity;
import com.ixnevel.mockexam.entity.blanks.BlanksItemEntity;
import com.ixnevel.mockexam.entity.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.choice.ChoiceItemEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.widget.FillInTheBlanksView;
import com.ixnevel.mockexam.widget.ListeningChoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能:根据类型和Item创建View以及拼接View
 */
public class TPViewController {
    /**
     * Used only for inflating views, creating widgets and reading assets and screen size.
     */
    private Context mContext;
    /**
     * The host frame that every builder fills. Most routes empty it and add one freshly inflated
     * container.
     */
    private FrameLayout mCoreLayout;
    /**
     * The empty list from the initializer is always replaced by the constructor argument. The
     * field holds that caller's list by reference, so changes the caller makes later are seen by
     * createBaseViewForType.
     */
    private List<TestPaperEntity> mFinalTestPaperLists = new ArrayList<>();
    /**
     * Optional listener told after a question's views have been added. While it is null, the
     * notifications are skipped.
     */
    private TPViewControllerCallback mTPViewControllerCallback;

    /**
     * A null finalTestPaperLists is accepted here but makes createBaseViewForType throw a
     * NullPointerException at size().
     */
    public TPViewController(Context context, FrameLayout coreLayout, List<TestPaperEntity> finalTestPaperLists) {
        mContext = context;
        mCoreLayout = coreLayout;
        mFinalTestPaperLists = finalTestPaperLists;
    }

    /**
     * 为类型添加View
     */
    public void createBaseViewForType(int currentPos) {
        // A position equal to or past the size does nothing and leaves the current views on
        // screen. A negative position reaches get() and throws.
        int paperSize = mFinalTestPaperLists.size();
        if (currentPos < paperSize) {
            final TestPaperEntity rootEntity = mFinalTestPaperLists.get(currentPos);
            // Routing uses the entity's own category, and within 160, 171 and 174 also its
            // categoryFlag or addViewFlag. A category matching none of the branches builds nothing
            // and leaves mCoreLayout as it was.
            if (rootEntity.category == 106) { //初始化106题型(多选view)
                createChoiceViewFor106(rootEntity, addSlideRootView());
            } else if (rootEntity.category == 160) {
                // Both flagged variants of 160 use the 173 builder. They differ only in container:
                // addRootView for one flag value, the scrolling item_list from addSlideRootView
                // for the other.
                if (rootEntity.categoryFlag == 1607691) {
                    createViewFor173(rootEntity, addRootView(), true);
                } else if (rootEntity.categoryFlag == 1600) {
                    createViewFor173(rootEntity, addSlideRootView(), true);
                } else {
                    createReadAloudViewFor160(rootEntity, addRootView());
                }
            } else if (rootEntity.category == 161) {
                createReadAloudViewFor161(rootEntity, addSlideRootView());
            } else if (rootEntity.category == 162) {
                createOralExpressionViewFor162(rootEntity, addRootView());
            } else if (rootEntity.category == 171) {
                // These two flag values reuse the 173 item builder. Every other 171 entity goes
                // through createViewFor171, which reads questionFor171 instead of questionFor173.
                if (rootEntity.categoryFlag == 171020 || rootEntity.categoryFlag == 171755) {
                    createViewFor173(rootEntity, addSlideRootView(), true);
                } else {
                    createViewFor171(rootEntity, addSlideRootView());
                }
            } else if (rootEntity.category == 174) {
                // With addViewFlag set, mCoreLayout is not cleared. The new rows are appended to
                // the item_list container that an earlier page left in place, so this route
                // expects mCoreLayout to already hold a view with R.id.item_list.
                if (rootEntity.addViewFlag) {
                    final ViewGroup itemListLayout = (ViewGroup) mCoreLayout.findViewById(R.id.item_list);
                    // Locks every answer box already in the list. createEditView stores each row's
                    // EditText as the row's tag, so graying it and making it unfocusable freezes
                    // the answers typed on earlier pages while the new rows stay editable.
                    final int child = itemListLayout.getChildCount();
                    for (int x = 0; x < child; x++) {
                        View childView = itemListLayout.getChildAt(x);
                        final Object tag = childView.getTag();
                        if (tag != null && tag instanceof EditText) {
                            ((EditText) tag).setTextColor(Color.GRAY);
                            ((EditText) tag).setFocusable(false);
                            ((EditText) tag).setFocusableInTouchMode(false);
                        }
                    }

                    // The Boolean tag on item_list marks that the first 174 entity has been built
                    // into this container. On the first pass the 173 builder runs itself; on every
                    // later pass only the callback is told. It then has to add the rows itself.
                    if (itemListLayout.getTag() == null) { //第一次进入该页面
                        itemListLayout.setTag(true);
                        createViewFor173(rootEntity, itemListLayout, true);
                    } else { //第n次进入该页面(包括本身)
                        if (mTPViewControllerCallback != null) {
                            mTPViewControllerCallback.tpViewController(rootEntity, itemListLayout);
                        }
                    }

                    //直接跳转到最后面的一小题
                    mCoreLayout.postDelayed(new Runnable() {
                        // Runs after a delay, so by then a layout pass has normally measured the
                        // rows just added. Reading the heights at once would still give the values
                        // from before the append.
                        @Override
                        public void run() {
                            NestedScrollView nsv = (NestedScrollView) mCoreLayout.findViewById(R.id.nsv_root);
                            // Scrolls so the bottom of the list lines up with the bottom of the
                            // viewport. For a list 2400 px tall in a 1600 px scroll view this
                            // scrolls to y = 800. The code expects a NestedScrollView with
                            // R.id.nsv_root inside mCoreLayout.
                            nsv.scrollTo(0, itemListLayout.getMeasuredHeight() - nsv.getHeight());
                        }
                    }, 500);
                } else {
                    createViewFor174(rootEntity, addSlideRootView(), true);
                }
            } else if (rootEntity.category == 173) {
                createViewFor173(rootEntity, addSlideRootView(), true);
            }
        }
    }

    /**
     * slide View
     */
    private ViewGroup addSlideRootView() {
        // Clears the previous question, inflates the scrolling choice layout and returns its inner
        // item_list. Callers add their rows to that inner list, not to the outer layout.
        mCoreLayout.removeAllViews();
        final ViewGroup coreChoiceView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_core_choice, null);
        final ViewGroup itemListLayout = (ViewGroup) coreChoiceView.findViewById(R.id.item_list);
        mCoreLayout.addView(coreChoiceView);
        return itemListLayout;
    }

    /**
     * root View
     */
    private ViewGroup addRootView() {
        // Same clearing step as addSlideRootView, but the inflated oral-language layout itself is
        // returned as the container for the rows.
        mCoreLayout.removeAllViews();
        final ViewGroup coreChoiceView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_core_oral_language, null);
        mCoreLayout.addView(coreChoiceView);
        return coreChoiceView;
    }

    /**
     * 创建106题型
     */
    private void createChoiceViewFor106(final TestPaperEntity rootEntity, final ViewGroup itemListLayout) {
        // A stitleType of 21 means the children are sub-questions, each holding its own options.
        // Any other value means the children are the options of one single question built from the
        // root.
        if (rootEntity.stitleType != 21) {
            //描述view
            itemListLayout.addView(createDescriptionView(rootEntity.description));
            //图片
            addPicView(itemListLayout, rootEntity);

            // The choice widget is keyed by the root's id and titled with the root's astring.
            ChoiceEntity choiceEntity = new ChoiceEntity();
            choiceEntity.id = rootEntity.id;
            choiceEntity.title = rootEntity.astring;

            boolean isOpenSort = false;
            //创建选择item
            List<TestPaperEntity> childTPEntitys = rootEntity.child;
            List<ChoiceItemEntity> entities = new ArrayList<>();
            for (int i = 0; i < childTPEntitys.size(); i++) {
                TestPaperEntity answer = childTPEntitys.get(i);
                final ChoiceItemEntity entityA = new ChoiceItemEntity();
                entityA.name = getName(answer);
                entityA.pic = getPicUrl(answer);
                entities.add(entityA);
                // Each pass overwrites the flag, so the value handed to createChoiceView is the
                // one computed for the last option. It is true only if that option has neither a
                // picture nor a name.
                isOpenSort = isOpenSortChoiceView(answer);
            }
            choiceEntity.choiceItems = entities;
            itemListLayout.addView(createChoiceView(choiceEntity, isOpenSort));
        } else {
            List<TestPaperEntity> childTPEntitys = rootEntity.child;
            itemListLayout.addView(createDescriptionView(rootEntity.description));
            // createSmallDescriptionView returns null for an empty or null astring, so this check
            // keeps a null out of addView.
            View descriptView = createSmallDescriptionView(rootEntity.astring);
            if (descriptView != null) {
                itemListLayout.addView(descriptView);
            }
            // Returning here also skips the callback at the end of the method. Only the headers
            // added above stay on screen.
            if (childTPEntitys == null) {
                return;
            }
            //描述图片(图片在小题中统一放到最前面)
            if (childTPEntitys.size() > 0) {
                // The picture for the whole group is read from the first sub-question's
                // description and placed above all sub-questions. addPicView ignores a null
                // description.
                TestPaperEntity picEntity = childTPEntitys.get(0).description;
                addPicView(itemListLayout, picEntity);
            }
            // This flag is declared outside the sub-question loop. A sub-question with no options
            // therefore reuses the value left by the previous sub-question, or false for the
            // first.
            boolean isOpenSort = false;
            //创建选择item
            for (int i = 0; i < childTPEntitys.size(); i++) {
                TestPaperEntity cchildTp = childTPEntitys.get(i);
                ChoiceEntity choiceEntity = new ChoiceEntity();
                choiceEntity.id = cchildTp.id;
                choiceEntity.title = cchildTp.astring;
                List<TestPaperEntity> cchildTPEntitys = cchildTp.child;
                List<ChoiceItemEntity> entities = new ArrayList<>();
                for (int j = 0; j < cchildTPEntitys.size(); j++) {
                    TestPaperEntity answer = cchildTPEntitys.get(j);
                    final ChoiceItemEntity entityA = new ChoiceItemEntity();
                    entityA.name = getName(answer);
                    entityA.pic = getPicUrl(answer);
                    entities.add(entityA);
                    isOpenSort = isOpenSortChoiceView(answer);
                }
                choiceEntity.choiceItems = entities;
                itemListLayout.addView(createChoiceView(choiceEntity, isOpenSort));
            }
        }
        // Reached by both branches unless the null-children early return was taken. It reports the
        // item_list that holds the rows just added.
        if (mTPViewControllerCallback != null) {
            mTPViewControllerCallback.tpViewController(rootEntity, itemListLayout);
        }
    }

    /**
     * Adds a picture row only when the entity resolves to a non-empty URL. A null entity or an
     * entity without pic or picUrl adds nothing at all, not even an empty frame.
     */
    private void addPicView(final ViewGroup itemListLayout, final TestPaperEntity entity) {
        if (entity != null) {
            FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_mm_item_image, null);
            SimpleDraweeView paperPicView = (SimpleDraweeView) baseView.findViewById(R.id.paper_pic);
            if (paperPicView != null) {
                final String choicePic = getPicUrl(entity);
                if (!TextUtils.isEmpty(choicePic)) { //有图
                    paperPicView.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.loadImage(paperPicView, choicePic);
                    // The target width is the screen width minus 40 dp. setControllerListener then
                    // derives the height from the loaded image's aspect ratio.
                    setControllerListener(paperPicView, choicePic, DeviceUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 40));
                    itemListLayout.addView(baseView);
                }
            }
        }
    }

    private boolean isOpenSortChoiceView(TestPaperEntity entity) {
        // True when the option has neither a picture URL nor a name. That includes a null option,
        // because getPicUrl and getName both return an empty string for null.
        return TextUtils.isEmpty(getPicUrl(entity)) && TextUtils.isEmpty(getName(entity));
    }

    /**
     * pic takes precedence over picUrl. The chosen path is appended to a fixed asset host prefix.
     * If the entity is null or both fields are empty, an empty string is returned rather than
     * null.
     */
    private String getPicUrl(TestPaperEntity entity) {
        String picUrl = "";
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.pic)) {
                picUrl = "http://assets.example" + entity.pic;
            } else if (!TextUtils.isEmpty(entity.picUrl)) {
                picUrl = "http://assets.example" + entity.picUrl;
            }
        }
        return picUrl;
    }

    private String getName(TestPaperEntity entity) {
        // May still return null when the entity exists but its astring is null. Callers here only
        // test the result with TextUtils.isEmpty, which treats null as empty.
        return entity == null ? "" : entity.astring;
    }

    /**
     * 创建朗读160题型
     */
    private void createReadAloudViewFor160(final TestPaperEntity rootEntity, final ViewGroup itemListLayout) {
        //描述view
        itemListLayout.addView(createDescriptionView(rootEntity.description));
        //创建朗读输出view
        itemListLayout.addView(createReadAloudView(rootEntity));
        // Reports the container after the description and the read-aloud block have both been
        // added.
        if (mTPViewControllerCallback != null) {
            mTPViewControllerCallback.tpViewController(rootEntity, itemListLayout);
        }
    }

    /**
     * 创建朗读161题型
     */
    private void createReadAloudViewFor161(final TestPaperEntity question, final ViewGroup itemListLayout) {
        // Supports the values 0, 1 and 161010. Every other categoryFlag falls through to the 173
        // builder with its description header.
        int categoryFlag = question.categoryFlag;
        if (categoryFlag == 0) {
            itemListLayout.addView(createDescriptionViewNew(false, question));
            //添加问题解释
            List<TestPaperEntity> questionDesFor161 = question.questionDesFor161;
            // The first entry of questionDesFor161 becomes the header line, and the rest become
            // the child lines below it. For entries [A, B, C] the header shows A and the content
            // shows "B\nC".
            if (questionDesFor161 != null && questionDesFor161.size() > 0) {
                TestPaperEntity questionDes = new TestPaperEntity();
                List<TestPaperEntity> childQuestionDes = new ArrayList<>();
                for (int i = 0; i < questionDesFor161.size(); i++) {
                    if (i == 0) {
                        questionDes = questionDesFor161.get(i);
                    } else {
                        childQuestionDes.add(questionDesFor161.get(i));
                    }
                }
                itemListLayout.addView(createDescriptionViewFor161(questionDes, childQuestionDes));
            }
            //content
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_item_content, null);
            // The content frame takes the question id, and its title TextView takes id + 1. This
            // keeps the two view ids different. Integer.parseInt throws NumberFormatException if
            // the id is not a decimal integer.
            view.setId(Integer.parseInt(question.id));
            TextView paperTitleView = (TextView) view.findViewById(R.id.paper_title);
            // When display is 1 the trimmed astring is shown; for any other value the flag text is
            // shown instead.
            paperTitleView.setText(question.display == 1 ? question.astring.trim() : question.flag);
            paperTitleView.setId(Integer.parseInt(question.id) + 1);
            itemListLayout.addView(view);
            if (mTPViewControllerCallback != null) {
                mTPViewControllerCallback.tpViewController(question, itemListLayout);
            }
        } else if (categoryFlag == 1) {
            // With flag 1 and no explanations, only the header block is added and the content view
            // is left out. The callback below still fires in both cases.
            if (question.questionDesFor161 == null) {
                itemListLayout.addView(createDescriptionViewNew(false, question));
            } else {
                //添加问题解释
                List<TestPaperEntity> questionDesFor161 = question.questionDesFor161;
                if (questionDesFor161 != null && questionDesFor161.size() > 0) {
                    TestPaperEntity questionDes = new TestPaperEntity();
                    List<TestPaperEntity> childQuestionDes = new ArrayList<>();
                    for (int i = 0; i < questionDesFor161.size(); i++) {
                        if (i == 0) {
                            questionDes = questionDesFor161.get(i);
                        } else {
                            childQuestionDes.add(questionDesFor161.get(i));
                        }
                    }
                    itemListLayout.addView(createDescriptionViewFor161(questionDes, childQuestionDes));
                }

                //content
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_item_content, null);
                view.setId(Integer.parseInt(question.id));
                TextView paperTitleView = (TextView) view.findViewById(R.id.paper_title);
                paperTitleView.setText(question.display == 1 ? question.astring.trim() : question.flag);
                paperTitleView.setId(Integer.parseInt(question.id) + 1);
                itemListLayout.addView(view);
            }
            if (mTPViewControllerCallback != null) {
                mTPViewControllerCallback.tpViewController(question, itemListLayout);
            }
        } else if (categoryFlag == 161010) {
            itemListLayout.addView(createDescriptionViewNew(false, question));
            if (question.description != null) {
                // The small description gets the description entity's id on its inner content
                // view, not on its frame. It is skipped when the description's astring is empty.
                View view = createSmallDescriptionView(question.description.astring);
                if (view != null) {
                    View contentView = view.findViewById(R.id.paper_content_small);
                    contentView.setId(Integer.parseInt(question.description.id));
                    itemListLayout.addView(view);
                }
            }

            //content
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_item_content, null);
            view.setId(Integer.parseInt(question.id));
            TextView paperTitleView = (TextView) view.findViewById(R.id.paper_title);
            paperTitleView.setText(question.display == 1 ? question.astring.trim() : question.flag);
            paperTitleView.setId(Integer.parseInt(question.id) + 1);
            itemListLayout.addView(view);
            if (mTPViewControllerCallback != null) {
                mTPViewControllerCallback.tpViewController(question, itemListLayout);
            }
        } else {
            // The third argument is true, so the 173 builder adds the header block itself.
            createViewFor173(question, itemListLayout, true);
        }
    }

    /**
     * 创建朗读输出162题型
     */
    private void createOralExpressionViewFor162(final TestPaperEntity rootEntity, final ViewGroup itemListLayout) {
        //描述view
        itemListLayout.addView(createDescriptionView(rootEntity.description));
        //创建朗读输出view
        itemListLayout.addView(createReadAloudView(rootEntity));
        if (mTPViewControllerCallback != null) {
            mTPViewControllerCallback.tpViewController(rootEntity, itemListLayout);
        }
    }

    /**
     * 创建171题型
     */
    private void createViewFor171(final TestPaperEntity question, final ViewGroup itemListLayout) {
        // Builds the header block, then the question text, then one text row for each
        // questionFor171 entry. Each text row hides its title line and carries the entry's parsed
        // id on its content view.
        itemListLayout.addView(createDescriptionViewNew(false, question));
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
        TextView paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
        TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content);

        paperTitleView.setVisibility(View.GONE);
        paperContentView.setText(question.astring.trim());
        paperContentView.setId(Integer.parseInt(question.id));
        itemListLayout.addView(baseView);

        List<TestPaperEntity> questionFor171s = question.questionFor171;
        // questionFor171 must be non-null here, unlike questionFor173, which the 173 builder
        // checks.
        for (int i = 0; i < questionFor171s.size(); i++) {
            TestPaperEntity questionFor171 = questionFor171s.get(i);
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
            paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
            paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
            paperTitleView.setVisibility(View.GONE);
            paperContentView.setText(questionFor171.astring.trim());
            paperContentView.setId(Integer.parseInt(questionFor171.id));
            itemListLayout.addView(baseView);
        }
        if (mTPViewControllerCallback != null) {
            mTPViewControllerCallback.tpViewController(question, itemListLayout);
        }
    }

    private void createViewFor171_020(final TestPaperEntity question, final ViewGroup itemListLayout) {
        itemListLayout.addView(createDescriptionViewNew(false, question));
        FrameLayout baseView;
        TextView paperTitleView;
        TextView paperContentView;
        List<TestPaperEntity> questionFor171s = question.questionFor171;
        List<TestPaperEntity> questionDess = question.questionDesFor161;
        if (questionDess != null) {
            for (int i = 0; i < questionDess.size(); i++) {
                TestPaperEntity questionDes = questionDess.get(i);
                baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
                paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
                paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
                paperTitleView.setVisibility(View.GONE);
                paperContentView.setText(questionDes.astring.trim());
                paperContentView.setId(Integer.parseInt(questionDes.id));
                itemListLayout.addView(baseView);
            }
        }
        for (int i = 0; i < questionFor171s.size(); i++) {
            TestPaperEntity questionFor171 = questionFor171s.get(i);
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
            paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
            paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
            paperTitleView.setVisibility(View.GONE);
            paperContentView.setText(questionFor171.astring.trim());
            paperContentView.setId(Integer.parseInt(questionFor171.id));
            itemListLayout.addView(baseView);
        }
        if (mTPViewControllerCallback != null) {
            mTPViewControllerCallback.tpViewController(question, itemListLayout);
        }
    }

    /**
     * 创建173题型
     */
    private void createViewFor173(final TestPaperEntity question, final ViewGroup itemListLayout, boolean showDes) {
        // Pass false when the caller has already added the header block, so it does not appear
        // twice.
        if (showDes) {
            itemListLayout.addView(createDescriptionViewNew(false, question));
        }
        // When questionFor173 is null nothing is added and the callback is not fired.
        if (question.questionFor173 != null) {
            for (int x = 0; x < question.questionFor173.size(); x++) {
                final TestPaperEntity item = question.questionFor173.get(x);
                // Items are added in list order. Items with an stitleType other than 2, 3, 5, 6 or
                // 21 are skipped silently.
                switch (item.stitleType) {
                    case 2:
                        if (!TextUtils.isEmpty(item.astring)) {
                            itemListLayout.addView(createCellView(item));
                        }
                        break;
                    case 3: //单元格
                        if (!TextUtils.isEmpty(item.astring)) {
                            itemListLayout.addView(createCellView(item));
                        }
                        break;
                    case 5: //小题
                        // A sub-question is dropped only when its text and all three sound or URL
                        // fields are empty. A sub-question with only a sound field still gets a
                        // text row, even though that row has no text.
                        if (TextUtils.isEmpty(item.astring) && TextUtils.isEmpty(item.soundEng)
                                && TextUtils.isEmpty(item.soundEngUrl) && TextUtils.isEmpty(item.engUrl)) {
                            //nothing
                        } else {
                            // Text containing the "###" marker becomes a labelled input box; any
                            // other text becomes a plain cell.
                            if (item.astring != null && item.astring.contains("###")) { //可带输入框
                                itemListLayout.addView(createEditView(item));
                            } else {
                                itemListLayout.addView(createCellView(item));
                            }
                        }
                        break;
                    case 6: //图
                        // Only pic is tested here, while createPicView falls back to picUrl. An
                        // item with only picUrl set is therefore not shown.
                        if (!TextUtils.isEmpty(item.pic)) {
                            itemListLayout.addView(createPicView(item));
                        }
                        break;
                    case 21:
                        if (!TextUtils.isEmpty(item.astring)) {
                            itemListLayout.addView(createCellView(item));
                        }
                        break;
                }
            }
            // Fires once, after every item has been appended to the container.
            if (mTPViewControllerCallback != null) {
                mTPViewControllerCallback.tpViewController(question, itemListLayout);
            }
        }
    }

    private View createEditView(final TestPaperEntity entity) {
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_edit_text, null);
        TextView paperTitleView = (TextView) baseView.findViewById(R.id.answer_num);
        final EditText paperContentView = (EditText) baseView.findViewById(R.id.answer_text);
        //显示
        String[] split = entity.astring.trim().split("#");
        if (split.length > 0) {
            paperTitleView.setText(split[0]);
            paperTitleView.setId(Integer.parseInt(entity.id));
        }

        //输入框
        baseView.setTag(paperContentView);

        //输入改编传参
        paperContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the full current text into the entity's answer field. The
                // answer therefore lives on the TestPaperEntity, not in the view.
                entity.answer = s.toString();
            }
        });
        return baseView;
    }

    private View createPicView(final TestPaperEntity entity) {
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_mm_item_image, null);
        SimpleDraweeView paperPicView = (SimpleDraweeView) baseView.findViewById(R.id.paper_pic);
        // The picture view carries the item's id. The URL follows the same pic-then-picUrl rule as
        // getPicUrl.
        paperPicView.setId(Integer.parseInt(entity.id));
        String choicePic = "";
        if (!TextUtils.isEmpty(entity.pic)) {
            choicePic = "http://assets.example" + entity.pic;
        } else if (!TextUtils.isEmpty(entity.picUrl)) {
            choicePic = "http://assets.example" + entity.picUrl;
        }
        ImageLoaderUtils.loadImage(paperPicView, choicePic);
        // Uses the same screen width minus 40 dp as addPicView, so pictures in both routes scale
        // to one width.
        setControllerListener(paperPicView, choicePic, DeviceUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 40));
        return baseView;
    }

    private View createCellView(final TestPaperEntity entity) {
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
        TextView paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
        TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
        // The title line is always hidden, so only the content line shows. For null or empty text
        // the frame is returned blank and keeps no id.
        paperTitleView.setVisibility(View.GONE);
        if (entity == null || TextUtils.isEmpty(entity.astring)) {
            //nothing
        } else {
            if (entity.display == 1) {
                // The custom font and the full-width conversion apply only when the item's own
                // categoryFlag has this value. The asset font is used for stitleType 5, and the
                // default typeface for any other type.
                if (entity.categoryFlag == 1607691) { //显示字体
                    if (entity.stitleType == 5) {
                        Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/segoeui.ttf");
                        paperContentView.setTypeface(mFace);
                    } else {
                        paperContentView.setTypeface(Typeface.DEFAULT);
                    }
                    // The text is parsed as HTML after conversion and trimming, so tags in astring
                    // are rendered rather than shown.
                    paperContentView.setText(Html.fromHtml(ToDBC(entity.astring).trim()));
                } else {
                    paperContentView.setText(Html.fromHtml(entity.astring.trim()));
                }
            } else {
                // With display not 1, the flag text is shown. If the flag is empty the content
                // stays blank, but the view still gets the id below.
                if (!TextUtils.isEmpty(entity.flag)) {
                    paperContentView.setText(Html.fromHtml(entity.flag.trim()));
                }
            }
            paperContentView.setId(Integer.parseInt(entity.id));
        }
        return baseView;
    }

    /**
     * Maps full-width characters to their ASCII forms. The ideographic space U+3000 becomes an
     * ordinary space. Characters from U+FF01 to U+FF5E are shifted down by 65248, so U+FF21
     * becomes 0x41, 'A'. All other characters pass through unchanged.
     */
    private String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }


    /**
     * 创建174题型
     */
    private void createViewFor174(final TestPaperEntity question, final ViewGroup itemListLayout, boolean hasDescription) {
        // For categoryFlag 161020 the header is not added here, because the 173 builder adds it
        // itself with showDes true.
        if (hasDescription && question.categoryFlag != 161020) {
            itemListLayout.addView(createDescriptionViewNew(false, question));
        }
        if (question.categoryFlag == 161020) {
            createViewFor173(question, itemListLayout, true);
        } else {
            // A pageFlag of 0 or less renders questionFor173 below the header added above, with
            // showDes false. A positive pageFlag shows two plain text rows instead: the question
            // itself and questionFor174.
            if (question.pageFlag <= 0) {
                createViewFor173(question, itemListLayout, false);
            } else { //需要翻页
                FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title_only, null);
                TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
                paperContentView.setId(Integer.parseInt(question.id));
                paperContentView.setText(question.astring.trim());
                itemListLayout.addView(baseView);

                // questionFor174 must be non-null on this path, because its id and astring are
                // read directly.
                TestPaperEntity questionFor174 = question.questionFor174;
                baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title_only, null);
                paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
                paperContentView.setId(Integer.parseInt(questionFor174.id));
                paperContentView.setText(questionFor174.astring.trim());
                itemListLayout.addView(baseView);
                // Only the paged path reports here. The other paths report through
                // createViewFor173, which reports only when questionFor173 is non-null.
                if (mTPViewControllerCallback != null) {
                    mTPViewControllerCallback.tpViewController(question, itemListLayout);
                }
            }
        }
    }

    //描述
    private View createDescriptionViewNew(boolean isShowFlag, final TestPaperEntity question) {
        // Returns null when question is null. Otherwise it returns a frame whose title shows
        // bigQuestion and whose content shows the descriptions.
        FrameLayout baseView = null;
        if (question != null) {
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
            TextView bigQuestionView = (TextView) baseView.findViewById(R.id.paper_title);
            TextView bigQuestionDesView = (TextView) baseView.findViewById(R.id.paper_content);
            TestPaperEntity bigQuestion = question.bigQuestion;
            TestPaperEntity bigQuestionDes = question.bigQuestionDes;
            TestPaperEntity bigQuestionDes2 = question.bigQuestionDes2;

            // The whole frame is hidden when both bigQuestion and bigQuestionDes are null, even if
            // bigQuestionDes2 has text.
            if (bigQuestion == null && bigQuestionDes == null) {
                baseView.setVisibility(View.GONE);
            }
            if (bigQuestion != null) {
                // Every caller here passes false, so the title is always bigQuestion's trimmed
                // astring without its flag.
                bigQuestionView.setText(isShowFlag ? bigQuestion.flag + " " + bigQuestion.astring : "" + bigQuestion.astring.trim());
            } else {
                bigQuestionView.setVisibility(View.GONE);
            }
            // The two descriptions are joined by a newline. With "Read" and "Answer" the content
            // shows "Read\nAnswer". When the combined text is empty, only the content line is
            // hidden.
            String des = "";
            if (bigQuestionDes != null && !TextUtils.isEmpty(bigQuestionDes.astring)) {
                des = bigQuestionDes.astring.trim();
            }
            if (bigQuestionDes2 != null && !TextUtils.isEmpty(bigQuestionDes2.astring)) {
                des += "\n" + bigQuestionDes2.astring.trim();
            }
            if (!TextUtils.isEmpty(des)) {
                bigQuestionDesView.setText(des);
            } else {
                bigQuestionDesView.setVisibility(View.GONE);
            }
        }
        return baseView;
    }

    //添加问题描述
    private View createDescriptionViewFor161(TestPaperEntity questionDes, List<TestPaperEntity> childQuestionDes) {
        FrameLayout baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
        TextView questionDesView = (TextView) baseView.findViewById(R.id.paper_title);
        TextView childQuestionDesView = (TextView) baseView.findViewById(R.id.paper_content);
        if (questionDes != null) {
            questionDesView.setId(Integer.parseInt(questionDes.id));
            questionDesView.setText(questionDes.astring.trim());
        }
        // The content view takes the id of the first child entry. Entries with empty astring add
        // neither text nor a newline, and the last entry adds no trailing newline.
        if (childQuestionDes != null && childQuestionDes.size() > 0) {
            childQuestionDesView.setId(Integer.parseInt(childQuestionDes.get(0).id));
            String aString = "";
            for (int i = 0; i < childQuestionDes.size(); i++) {
                TestPaperEntity cQuestionDes = childQuestionDes.get(i);
                aString += TextUtils.isEmpty(cQuestionDes.astring) ? "" : cQuestionDes.astring + (childQuestionDes.size() - 1 == i ? "" : "\n");
            }
            childQuestionDesView.setText(aString.trim());
        }
        return baseView;
    }


    //创建描述view
    private View createDescriptionView(TestPaperEntity testPaperEntity) {
        FrameLayout baseView = null;
        // Returns null when the entity is null. Callers that pass a null description therefore
        // hand null to addView.
        if (testPaperEntity != null) {
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
            TextView paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
            TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
            TestPaperEntity tpE = testPaperEntity.sectionStr;
            // The title is filled only when sectionStr is present. The entity's own astring always
            // goes into the content line and must be non-null.
            if (tpE != null) {
                paperTitleView.setText(tpE.astring.trim());
            }
            paperContentView.setText(testPaperEntity.astring.trim());
        }
        return baseView;
    }

    //创建描述view(显示存在双描述)
    private View createDescriptionViewLang(TestPaperEntity testPaperEntity) {
        FrameLayout baseView = null;
        if (testPaperEntity != null) {
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title, null);
            TextView paperTitleView = (TextView) baseView.findViewById(R.id.paper_title);
            TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content);
            paperTitleView.setText(testPaperEntity.astring.trim());
            paperContentView.setText(testPaperEntity.describeTitle.trim());
        }
        return baseView;
    }

    //添加小标题描述
    private View createSmallDescriptionView(String title) {
        FrameLayout baseView = null;
        // Returns null for a null or empty title so callers can skip the row. Otherwise the title
        // line is hidden and only the trimmed text is shown.
        if (!TextUtils.isEmpty(title)) {
            baseView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_title_small, null);
            TextView paperTitleView = (TextView) baseView.findViewById(R.id.paper_title_small);
            TextView paperContentView = (TextView) baseView.findViewById(R.id.paper_content_small);
            paperTitleView.setVisibility(View.GONE);
            paperContentView.setText(title.trim());
        }
        return baseView;
    }

    /**
     * 创建朗读view(包括提示内容,图片资源)
     */
    private View createReadAloudView(TestPaperEntity rootEntity) {
        // Stacks up to two blocks vertically: an optional prompt block, then the main block with
        // the picture and the content.
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams rootLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLp);
        //添加输出选项
        List<TestPaperEntity> paperL = rootEntity.promptChilds;
        // All prompt lines are joined into a single text view, one per line and with no trailing
        // newline. The picture slot in the prompt block is hidden. The block takes the id of the
        // first prompt.
        if (paperL != null && paperL.size() > 0) {
            ViewGroup topView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_content, null);
            ViewGroup.MarginLayoutParams topViewLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topView.setLayoutParams(topViewLp);
            SimpleDraweeView topChoicePicView = (SimpleDraweeView) topView.findViewById(R.id.choice_pic);
            topChoicePicView.setVisibility(View.GONE);
            TextView topPaperContent = (TextView) topView.findViewById(R.id.paper_content);
            StringBuilder promptText = new StringBuilder();
            for (int i = 0; i < paperL.size(); i++) {
                promptText.append(paperL.get(i).astring.trim()).append((i == paperL.size() - 1) ? "" : "\n");
            }
            topPaperContent.setText(promptText.toString());
            topPaperContent.setId(Integer.parseInt(paperL.get(0).id));
            rootLayout.addView(topView);
        }

        ViewGroup baseView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_test_pager_content, null);
        ViewGroup.MarginLayoutParams baseViewLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        baseView.setLayoutParams(baseViewLp);
        //显示图片资源
        SimpleDraweeView choicePicView = (SimpleDraweeView) baseView.findViewById(R.id.choice_pic);
        String choicePic = "";
        if (!TextUtils.isEmpty(rootEntity.pic)) {
            choicePic = "http://assets.example" + rootEntity.pic;
        } else if (!TextUtils.isEmpty(rootEntity.picUrl)) {
            choicePic = "http://assets.example" + rootEntity.picUrl;
        }
        // The picture slot collapses when the entity has neither pic nor picUrl, so the text is
        // not pushed down by an empty image.
        if (TextUtils.isEmpty(choicePic)) {
            choicePicView.setVisibility(View.GONE);
        } else {
            choicePicView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(choicePicView, choicePic);
            setControllerListener(choicePicView, choicePic, DeviceUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 40));
        }

        //添加内容
        TextView paperContent = (TextView) baseView.findViewById(R.id.paper_content);
        paperContent.setId(Integer.parseInt(rootEntity.id));
        // The content is parsed as HTML and is not trimmed, unlike most other text here.
        paperContent.setText(Html.fromHtml(rootEntity.astring));
        rootLayout.addView(baseView);
        return rootLayout;
    }

    /**
     * 按图片宽高比调整显示高度
     */
    public static void setControllerListener(final SimpleDraweeView simpleDraweeView, final String imagePath, final int imageWidth) {
        //更新图片解析高度
        final ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        //监听显示的图片
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            // Runs once the final image has loaded. The view's width is set to imageWidth, and its
            // height is set so the image keeps its aspect ratio. An 800×600 image with imageWidth
            // 1000 gets height 1000 × 600 / 800 = 750.
            @Override
            public void onFinalImageSet(final String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    layoutParams.width = imageWidth;
                    // The product is computed in int before the float cast. For large widths and
                    // heights it can overflow before the division.
                    layoutParams.height = (int) ((float) (imageWidth * height) / (float) width);
                    simpleDraweeView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                // Intermediate results, such as progressive scans, are only logged. The size is
                // adjusted only on the final image.
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // A failed load only prints the stack trace. The view keeps the layout size it
                // had.
                throwable.printStackTrace();
            }
        };

        //构建DraweeController
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener)
                .setUri(Uri.parse(imagePath)).build();
        // The view gets a new controller carrying the listener. Without it, onFinalImageSet would
        // never run and the height would stay as inflated.
        simpleDraweeView.setController(controller);
    }

    /**
     * 创建选择题view
     */
    private View createChoiceView(ChoiceEntity cEntity, boolean isHor) {
        // The choice widget is wrapped in a LinearLayout so its margin layout params apply: 8 dp
        // on the left, top and right, and none at the bottom.
        ViewGroup baseLayout = new LinearLayout(mContext);
        ListeningChoiceView choiceView = new ListeningChoiceView(mContext);
        baseLayout.addView(choiceView);
        // The widget's id comes from the choice entity's id string and must parse as a decimal
        // integer.
        choiceView.setId(Integer.parseInt(cEntity.id));
        LinearLayout.LayoutParams choiceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = DisplayUtil.dip2px(mContext, 8);
        choiceLp.setMargins(margins, margins, margins, 0);
        choiceView.setLayoutParams(choiceLp);
        // true selects updateViewSort and false selects udpateView. Callers pass the isOpenSort
        // flag worked out from the options' pictures and names.
        if (isHor) {
            choiceView.updateViewSort(cEntity);
        } else {
            choiceView.udpateView(cEntity);
        }
        return baseLayout;
    }

    /**
     * 创建填空view
     */
    private View createBlanksView(BlanksEntity bEntity) {
        BlanksEntity blanksEntity = new BlanksEntity();
        blanksEntity.iconUrl = "";
        List<BlanksItemEntity> blanksItemEntities = new ArrayList<>();
        BlanksItemEntity blanksItemEntity1 = new BlanksItemEntity();
        blanksItemEntities.add(blanksItemEntity1);
        BlanksItemEntity blanksItemEntity2 = new BlanksItemEntity();
        blanksItemEntities.add(blanksItemEntity2);
        BlanksItemEntity blanksItemEntity3 = new BlanksItemEntity();
        blanksItemEntities.add(blanksItemEntity3);
        blanksEntity.blanksItems = blanksItemEntities;

        FillInTheBlanksView fillView = new FillInTheBlanksView(mContext);
        ViewGroup.MarginLayoutParams fillLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = DisplayUtil.dip2px(mContext, 16);
        fillLp.setMargins(margins, margins, margins, 0);
        fillView.setLayoutParams(fillLp);
        fillView.udpateView(blanksEntity);
        return fillView;
    }

    /**
     * 回调
     */
    public interface TPViewControllerCallback {
        /**
         * Receives the question entity and the container its views were added to. For the reused
         * 174 container this call is the only step that adds rows.
         */
        void tpViewController(TestPaperEntity entity, View view);
    }

    /**
     * Set this before calling createBaseViewForType to be notified of that build. Passing null
     * turns the notifications off.
     */
    public void setTPViewControllerCallback(TPViewControllerCallback callback) {
        mTPViewControllerCallback = callback;
    }
}
