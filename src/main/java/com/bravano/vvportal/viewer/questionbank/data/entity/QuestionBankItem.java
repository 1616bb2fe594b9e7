/*
 * Serializable value object carrying nothing but an integer id.
 */
package com.bravano.vvportal.viewer.questionbank.data.entity;

import java.io.Serializable;

public class QuestionBankItem implements Serializable {
    public int id;
}
