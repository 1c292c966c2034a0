/*
 * Keeps a list of Medico objects that starts as an empty list instead of null. The setter refuses
 * null, and the getter returns the stored list itself.
 */
package com.belrovo.mydoctor.communication.response;

import kotlin.jvm.internal.Intrinsics;

import com.belrovo.mydoctor.model.Medico;

import java.util.ArrayList;
import java.util.List;

public final class MedicosResponse {
    private List<? extends Medico> medicos = new ArrayList<>();

    public final List<Medico> getMedicos() {
        return (List) medicos;
    }

    public final void setMedicos(List<? extends Medico> list) {
        // Kotlin runtime check that throws when the argument is null.
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        medicos = list;
    }
}
