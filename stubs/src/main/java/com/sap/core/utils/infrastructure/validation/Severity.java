/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.infrastructure.validation;

public enum Severity {
    OK, WARNING, ERROR
}
