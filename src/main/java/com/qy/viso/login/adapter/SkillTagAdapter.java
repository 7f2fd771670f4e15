/*
 * Feeds a RecyclerView of skill tags and keeps the chosen skill ids as strings, toggled by tapping
 * a tag. Each tap updates that list and redraws the whole adapter, and binding paints each tag as
 * selected or not by checking the list. setSelectedSids can swap in a caller's list, and
 * getSelectedSids returns the live list itself.
 */
package com.qy.viso.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.Skill;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import app.util.AppUtils;

public class SkillTagAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * A raw list of Skill objects that stays null until setSkills is called; getItemCount treats
     * null as zero items.
     */
    private List skills;
    /**
     * Ids are stored as String.valueOf(getSid()), so they compare equal to string ids supplied by
     * callers.
     */
    private List selectedSids = new ArrayList();
    /**
     * Chooses between the two item layouts in onCreateViewHolder.
     */
    private boolean useLargeLayout;

    public SkillTagAdapter(Context context, boolean useLargeLayout) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.useLargeLayout = useLargeLayout;
    }

    public List getSelectedSids() {
        return selectedSids;
    }

    /** 绑定数据 */
    public void bindSkill(SkillTagViewHolder holder, int pos) {
        // Any exception while binding, such as a list element that is not a Skill, is logged and
        // leaves the row unbound instead of crashing.
        try {
            final Skill skill = (Skill) skills.get(pos);
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected tag removes it, even when three are already chosen.
                    if (selectedSids.contains(String.valueOf(skill.getSid()))) {
                        selectedSids.remove(String.valueOf(skill.getSid()));
                        notifyDataSetChanged();
                        return;
                    }

                    // New picks are refused with a toast once three ids are held; a fourth tap on
                    // an unselected tag leaves the list unchanged.
                    if (selectedSids.size() >= 3){
                        AppUtils.showToast(R.string.choose_more_three);
                        return;
                    }

                    selectedSids.add(String.valueOf(skill.getSid()));
                    // A full refresh makes bindSkill repaint the tapped tag with its new colours.
                    notifyDataSetChanged();
                }
            });

            holder.tagView.setText(skill.getName());

            // Colours are set in both branches because recycled holders would otherwise keep the
            // previous row's styling.
            if (selectedSids.contains(String.valueOf(skill.getSid()))) {
                holder.tagView.setBackgroundResource(R.drawable.shape_rect_corners_50_main_btn_color);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.main_btn_text_color));
            } else {
                holder.tagView.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gray_99));
            }

        } catch (Exception e) {
            Logger2.getInstance().error(e);
        }
    }

    @Override
    public SkillTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = useLargeLayout ? R.layout.new_like_skill_item_layout2 : R.layout.new_like_skill_item_layout;
        View view = inflater.inflate(layoutId, parent, false);
        SkillTagViewHolder holder = new SkillTagViewHolder(view);
        holder.tagView = (TextView) view.findViewById(R.id.new_like_top_skill_item_text);
        return holder;
    }

    public void setSkills(List list) {
        this.skills = list;
    }

    public void setSelectedSids(List list) {
        this.selectedSids = list;
    }

    @Override
    public int getItemCount() {
        return skills == null ? 0 : skills.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkillTagViewHolder vh = (SkillTagViewHolder) holder;
        bindSkill(vh, position);
    }

    public static class SkillTagViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;

        public SkillTagViewHolder(View itemView) {
            super(itemView);
        }
    }
}
