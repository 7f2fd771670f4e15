/*
 * Rating dialog for another user in a room. The user picks one of three mood options, may toggle
 * any of the supplied tags, and submits both to the /social/im/rate endpoint. select keeps the
 * selected index and the three icons in step, and TagAdapter owns the set of chosen tags that
 * submitRate reads when building the request. Back presses and outside taps do not close it; it
 * closes through its close button or after a successful submit, and stays open after a failed one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.Logger2;
import app.util.AppUtils;
import app.widget.GridSpacingDecoration;

public class JudgeDialog extends Dialog {

    /**
     * Sent as tuid. The room id is sent as rt_id, and a null roomId becomes the text "null"
     * through string concatenation.
     */
    private int targetUserId;
    private String roomId;
    private List tags;
    /**
     * optionIcons[i] and options[i] belong to the same option: index 0, 1 and 2 match the kaixin,
     * yiban and nanshou views.
     */
    private ImageView[] optionIcons = new ImageView[3];
    private View[] options = new View[3];
    /**
     * -1 until an option is tapped; after that it is 0 to 2, the index into options.
     */
    private int selected = -1;

    private Context context;
    private TagAdapter adapter;

    public JudgeDialog(Context context, int uid, String roomId, List tags) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.targetUserId = uid;
        this.roomId = roomId;
        this.tags = tags;
        setUpWindow();
    }

    private void setUpWindow() {
        final Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_judge);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度自适应
            window.setAttributes(lp);
            setupViews();

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void setupViews() {
        options[0] = findViewById(R.id.dialog_judge_kaixin_layout);
        options[1] = findViewById(R.id.dialog_judge_yiban_layout);
        options[2] = findViewById(R.id.dialog_judge_nanshou_layout);
        options[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(0);
            }
        });
        options[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(1);
            }
        });
        options[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(2);
            }
        });

        optionIcons[0] = findViewById(R.id.dialog_judge_kaixin_img);
        optionIcons[1] = findViewById(R.id.dialog_judge_yiban_img);
        optionIcons[2] = findViewById(R.id.dialog_judge_nanshou_img);

        findViewById(R.id.dialog_judge_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRate();
            }
        });
        findViewById(R.id.dialog_judge_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The tag grid is shown only for a non-empty tag list. Otherwise adapter stays null and
        // submitRate sends no rate parameter at all.
        if (tags != null && tags.size() > 0) {
            RecyclerView recyclerView = findViewById(R.id.dialog_judge_recyclerview);
            recyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);

            adapter = new TagAdapter(context);
            adapter.setTags(tags);
            recyclerView.setAdapter(adapter);
            GridSpacingDecoration gridSpacingDecoration =
                    new GridSpacingDecoration(3, 0, 16, 12);
            recyclerView.addItemDecoration(gridSpacingDecoration);

        }
    }

    /**
     * Tapping the option already selected returns early, so a choice can be changed but never
     * cleared back to -1. Otherwise every icon is reset: the one at index gets its click drawable
     * and the other two get their normal drawable.
     */
    private void select(int index) {
        if (selected == index) {
            return;
        }
        selected = index;
        for (int i = 0; i < optionIcons.length; i++) {
            if (i == 0) {
                if (i == index) {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_kaixin_click);
                } else {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_kaixin_normal);
                }
            } else if (i == 1) {
                if (i == index) {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_yiban_click);
                } else {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_yiban_normal);
                }
            } else if (i == 2) {
                if (i == index) {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_nanguo_click);
                } else {
                    optionIcons[i].setImageResource(R.drawable.dialog_judge_nanguo_normal);
                }
            }
        }
    }

    private void submitRate() {
        HashMap<String, String> params = AppUtils.commonParams();
        params.put("tuid", targetUserId + "");
        params.put("rt_id", roomId + "");
        // Maps the choice to a score: index 0 gives 5 - 0 = 5, index 1 gives 5 - 2 = 3, index 2
        // gives 5 - 4 = 1, and no choice gives 0.
        int score = selected == -1 ? 0 : 5 - selected * 2;
        params.put("score", score + "");
        if (adapter != null) {
            StringBuilder stringBuilder = new StringBuilder();

            // Tags are joined in the order they were selected, not in list order, because
            // selectedTags is appended to on each tap.
            List list = adapter.getSelectedTags();
            if (list != null) {
                for (Object o : list) {
                    stringBuilder.append(o);
                    stringBuilder.append(",");
                }
                // Drops the trailing comma: selecting tags a and b builds "a,b," and sends "a,b".
                // With nothing selected the builder is empty and rate is sent as an empty string.
                String rate = stringBuilder.toString().length() == 0 ? "" : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
                params.put("rate", rate);
            }
        }

        String url = ApiDomains.buildApiUrl("/social/im/rate");
        // A result of 1 counts as success, which shows a toast and closes the dialog. Any other
        // result shows the server message and keeps the dialog open, and a network failure shows
        // the generic error toast and also keeps it open.
        ApiClient.post(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AppUtils.showToast(R.string.commit_success2);
                    dismiss();
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * Shows the tags as toggle chips and keeps the chosen ones in selectedTags, compared by value
     * with equals.
     */
    private class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List tags;
        private List selectedTags = new ArrayList();

        TagAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        List getSelectedTags() {
            return selectedTags;
        }

        public void setTags(List tags) {
            this.tags = tags;
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.avchat_judge_item_layout, parent, false);
            TagViewHolder viewHolder = new TagViewHolder(view);
            viewHolder.layout = view.findViewById(R.id.avchat_judge_item_layout);
            viewHolder.textView = view.findViewById(R.id.avchat_judge_item_text);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            if (tags == null) return 0;
            return tags.size();
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            bindTag(holder, position);
        }

        /**
         * Each bind attaches a listener that toggles this tag in selectedTags and then redraws
         * every row with notifyDataSetChanged, so the chip colours follow the set. Because
         * selection is by value, two equal tags in the list are selected and cleared together.
         */
        public void bindTag(TagViewHolder holder, int position) {
            try {
                // Elements must be Strings. Any other type throws ClassCastException here, which
                // the catch below logs, leaving that row unbound.
                String tag = (String) tags.get(position);

                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            notifyDataSetChanged();
                        } else {
                            selectedTags.add(tag);
                            notifyDataSetChanged();
                        }
                    }
                });

                holder.textView.setText(tag);
                if (selectedTags.contains(tag)) {
                    holder.layout.setBackgroundResource(R.drawable.shape_rect_corners_50_main_btn_color);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.main_btn_text_color));
                } else {
                    holder.layout.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.gray_99));
                }

            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }

    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        View layout;
        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }
}
