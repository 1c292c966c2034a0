/*
 * Holds two int values with matching getters and setters. Because they are primitives, both read
 * as 0 rather than null when never set, so a missing value cannot be told apart from a real 0.
 */
package com.belrovo.mydoctor.communication.response;

public class IsFestiveResponse {
    private int cuantocuestaconsulta;
    private int es_festivo;

    public int getCuantocuestaconsulta() {
        return this.cuantocuestaconsulta;
    }

    public int getEs_festivo() {
        return this.es_festivo;
    }

    public void setCuantocuestaconsulta(int cuantocuestaconsulta) {
        this.cuantocuestaconsulta = cuantocuestaconsulta;
    }

    public void setEs_festivo(int es_festivo) {
        this.es_festivo = es_festivo;
    }
}
