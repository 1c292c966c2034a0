package com.belrovo.mydoctor.communication.response;

import c.a.a.b_2;

import com.belrovo.mydoctor.model.Medico;

import java.util.ArrayList;
import java.util.List;

public final class MedicosResponse {
    /**
     * Starts empty, so getMedicos returns an empty list, not null, before setMedicos runs.
     */
    private List<? extends Medico> medicos = (List) new ArrayList();

    public final List<Medico> getMedicos() {
        return (List) medicos;
    }

    public final void setMedicos(List<? extends Medico> list) {
        b_2.b(list, "<set-?>");
        medicos = list;
    }
}
