/*
 * Splits free-typed input into an ordered set of distinct tokens.
 */
package com.obroro.todohotelcommons.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class JInputUtils {

    /**
     * Le uma lista digitada de numeros de quarto, separados por virgula, ponto e virgula ou espaco:
     * "101,102, 103" da {101, 102, 103}. Repetidos e vazios sao ignorados.
     */
    public static Set<String> parseInputToSet(String input) {
        // LinkedHashSet keeps the order in which tokens were first typed and drops later repeats.
        Set<String> set = new LinkedHashSet<>();
        if (input != null) {
            for (String item : input.split("[,;\\s]+")) {
                // A leading separator makes split return an empty first item, as with " 101;102",
                // and that item is skipped here.
                if (!item.isEmpty()) {
                    set.add(item);
                }
            }
        }
        return set;
    }
}
