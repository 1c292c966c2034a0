/*
 * Holds a question and a commentary with a long parent_consultation_id; each setter stores its
 * argument unchanged.
 */
package com.belrovo.mydoctor.communication.request;

public class SecondConsultationRequest {

    private String commentary;
    /**
     * Reads 0 until setParent_consultation_id is called, while both Strings read null until set.
     */
    private long parent_consultation_id;
    private String question;

    public String getCommentary() {
        return commentary;
    }

    public long getParent_consultation_id() {
        return parent_consultation_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setCommentary(String commentary) {
        this.commentary = commentary;
    }

    public void setParent_consultation_id(long parent_consultation_id) {
        this.parent_consultation_id = parent_consultation_id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
