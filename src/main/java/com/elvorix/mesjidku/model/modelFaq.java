package com.elvorix.mesjidku.model;

public class modelFaq {
    String question;
    String answer;

    /**
     * answer may hold HTML; question is plain text.
     */
    public modelFaq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
