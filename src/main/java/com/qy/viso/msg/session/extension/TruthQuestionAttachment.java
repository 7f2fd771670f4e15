/*
 * Models a custom chat attachment that holds two questions, each with a list of answers, and has
 * no tip fields. packData writes the five fields under fixed keys, and parseData reads the same
 * keys back in order. Any exception during parsing is logged, which leaves the object filled only
 * up to the failing key.
 */
package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qy.viso.msg.session.bean.TruthAnswer;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * 自定义Attachment：真心话大冒险
 */

public class TruthQuestionAttachment extends CustomAttachment {

    /**
     * "question_id":1, "question":"...", "answers": [ {"answer_id":1, "content":"..."},
     * {"answer_id":2, "content":"..."} ], "question2":"...",
     * "answers2": [ {"answer_id":1, "content":"..."}, {"answer_id":2, "content":"..."} ]
     **/
    private int question_id;

    private String question;
    private String question2;
    private List<TruthAnswer> answers;
    private List<TruthAnswer> answers2;

    /**
     * Passes the fixed value 5 to the parent constructor, where TruthAttachment passes 4.
     */
    public TruthQuestionAttachment() {
        super(5);
    }

    public List<TruthAnswer> getAnswers() {
        return answers;
    }

    public List<TruthAnswer> getAnswers2() {
        return answers2;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestion2() {
        return question2;
    }

    public int getQuestion_id() {
        return question_id;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // These keys must match the ones read in parseData for a packed attachment to round-trip.
        data.put("question_id", question_id);
        data.put("question", question);
        data.put("answers", answers);
        data.put("question2", question2);
        data.put("answers2", answers2);
        return data;
    }

    @Override

    protected void parseData(JSONObject data) {
        try {
            // A missing "question_id" gives a null Integer. Unboxing it throws, so the catch is
            // reached with every other field unread.
            question_id = data.getInteger("question_id");
            question = data.getString("question");
            JSONArray answer1 = data.getJSONArray("answers");
            // Without "answers" the field keeps its previous value. Each present array builds a
            // fresh list, so parsing twice does not append duplicates.
            if (answer1 != null) {
                answers = new ArrayList<TruthAnswer>();
                for (int i = 0; i < answer1.size(); i++) {
                    // A non-object element throws ClassCastException. The answers read before it
                    // stay in the list, and "question2"/"answers2" are not read.
                    JSONObject answers_item = (JSONObject) answer1.get(i);
                    TruthAnswer answer = new TruthAnswer();
                    answer.setAnswer_id(answers_item.getInteger("answer_id"));
                    answer.setContent(answers_item.getString("content"));
                    answers.add(answer);
                }
            }

            question2 = data.getString("question2");
            JSONArray answer2 = data.getJSONArray("answers2");
            if (answer2 != null) {
                answers2 = new ArrayList<TruthAnswer>();
                for (int i = 0; i < answer2.size(); i++) {
                    JSONObject answers_item = (JSONObject) answer2.get(i);
                    TruthAnswer answer = new TruthAnswer();
                    answer.setAnswer_id(answers_item.getInteger("answer_id"));
                    answer.setContent(answers_item.getString("content"));
                    answers2.add(answer);
                }
            }

        } catch (Exception e) {
            // The exception is logged and swallowed, so parseData never reports failure to its
            // caller.
            Logger2.getInstance().logException(e);
        }
    }

    public void setAnswers(List<TruthAnswer> answers) {
        this.answers = answers;
    }

    public void setAnswers2(List<TruthAnswer> answers2) {
        this.answers2 = answers2;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }
}
