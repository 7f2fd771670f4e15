/*
 * Models a custom chat attachment that carries up to two questions, each with its own answer list
 * and tip text. packData writes every field into a JSONObject under fixed keys, and parseData
 * reads the same keys back. Because the keys match, a packed object parses into an equal set of
 * fields. parseData fills the fields in order and stops at the first exception, which it logs
 * instead of throwing.
 */
package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qy.viso.msg.session.bean.TruthAnswer;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * 自定义Attachment：真心币
 */

public class TruthAttachment extends CustomAttachment {

    /**
     * "question_id":1, "question":"...", "answers": [ {"answer_id":1, "content":"..."},
     * {"answer_id":2, "content":"..."} ], "tips":"..."
     */
    private int question_id;
    private String question;
    private String tips;
    private List<TruthAnswer> answers;

    private String question2;
    private List<TruthAnswer> answers2;
    private String tips2;


    /**
     * Passes the fixed value 4 to the parent constructor. TruthQuestionAttachment passes 5, so the
     * two classes stay distinct to the parent.
     */
    public TruthAttachment() {
        super(4);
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

    public String getTips() {
        return tips;
    }

    public String getTips2() {
        return tips2;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("question_id", question_id);
        data.put("question", question);
        // The answer lists go in as Java lists and are left to fastjson to serialize; parseData
        // later rebuilds them element by element as TruthAnswer objects.
        data.put("answers", answers);
        data.put("tips", tips);
        data.put("question2", question2);
        data.put("answers2", answers2);
        data.put("tips2", tips2);
        return data;
    }

    @Override

    protected void parseData(JSONObject data) {
        try {
            // getInteger yields null when the key is absent, and unboxing it into the int field
            // then throws. That jumps to the catch, so none of the later fields are read.
            question_id = data.getInteger("question_id");
            question = data.getString("question");

            JSONArray answer1 = data.getJSONArray("answers");
            // When "answers" is absent, the field is not reset and keeps its earlier value, which
            // is null on a new instance. A present but empty array produces an empty list.
            if (answer1 != null) {
                answers = new ArrayList<TruthAnswer>();
                for (int i = 0; i < answer1.size(); i++) {
                    // Each element is cast to JSONObject, so a non-object entry throws. The list
                    // keeps the answers added before that entry, and the remaining keys are
                    // skipped.
                    JSONObject answers_item = (JSONObject) answer1.get(i);
                    TruthAnswer answer = new TruthAnswer();
                    answer.setAnswer_id(answers_item.getInteger("answer_id"));
                    answer.setContent(answers_item.getString("content"));
                    answers.add(answer);
                }
            }
            tips = data.getString("tips");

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
            tips2 = data.getString("tips2");

        } catch (Exception e) {
            // Failures are only logged, so callers may receive a partly filled attachment with no
            // signal that parsing stopped early.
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

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTips2(String tips2) {
        this.tips2 = tips2;
    }
}
