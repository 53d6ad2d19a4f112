/*
 * Validates a CPF by recomputing its two check digits from the digits before them.
 */
package br.zaldetro.controlmobile.utils;

/**
 * Validacao dos digitos verificadores do CPF.
 */
public class ValidaCPF {

    public static boolean isCPF(String cpf) {
        cpf = cpf.replaceAll("[.\\-\\s]", "");

        // Equal-digit strings such as 11111111111 pass the arithmetic, so they are refused here.
        if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }

        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    // Digito verificador calculado sobre os 'tamanho' primeiros digitos
    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        }
        int resto = 11 - (soma % 11);
        // Weights run from tamanho+1 down to 2; remainders 0 and 1 give 11 and 10, and both map to
        // 0.
        return resto > 9 ? 0 : resto;
    }
}
