/*
 * Prints a command result as JSON to standard output, but only when its output setting equals the
 * "json" value accepted by StructuredOutputParameterValidator; any other setting prints nothing.
 */
package com.sap.jpaas.infrastructure.console.util;

import static com.sap.jpaas.infrastructure.console.validator.StructuredOutputParameterValidator.JSON;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.jpaas.infrastructure.console.model.CommandResult;

import java.lang.reflect.Modifier;
import java.text.DateFormat;

/**
 * Class containing helper methods to properly process structured output
 *
 */
public class StructuredOutputHelper {

    public static void printStructuredOutput(CommandResult commandResult) {
        if (JSON.equals(commandResult.getOutput())) {
            printStructuredJSONOutput(commandResult);
        }
    }

    private static void printStructuredJSONOutput(CommandResult commandResult) {

        // Null fields appear as JSON null, dates use the full date and time style, and private,
        // transient and static fields are skipped, so only non-private instance fields of the
        // result are written.
        Gson gson = new GsonBuilder().serializeNulls()
            .setDateFormat(DateFormat.FULL, DateFormat.FULL)
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.TRANSIENT, Modifier.STATIC)
            .create();
        System.out.println(gson.toJson(commandResult));
    }
}
