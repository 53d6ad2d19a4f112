/*
 * Checks, under the app's own Robolectric runner, that ValidaCPF.isCPF accepts one valid CPF with
 * or without punctuation and rejects a wrong check digit, one digit repeated and an empty string.
 */
package br.zaldetro.controlmobile.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.entrega.ControlMobileEntregaApplication;

@RunWith(AppTestRunner.class)
public class ValidaCPFTest {

    @Test
    public void cpfComoOLoginConfere() {
        // Confirms the runner started the delivery application before any CPF is checked.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ControlMobileEntregaApplication);

        assertTrue(ValidaCPF.isCPF("52998224725"));
        assertTrue(ValidaCPF.isCPF("529.982.247-25"));
        // Same number as the first case with only its last check digit lowered by one.
        assertFalse("digito verificador errado", ValidaCPF.isCPF("52998224724"));
        assertFalse("digitos repetidos", ValidaCPF.isCPF("11111111111"));
        assertFalse("campo vazio", ValidaCPF.isCPF(""));
    }
}
