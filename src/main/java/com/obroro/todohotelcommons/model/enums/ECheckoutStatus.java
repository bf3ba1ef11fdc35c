/*
 * Lists how a checkout date changed.
 */
package com.obroro.todohotelcommons.model.enums;

public enum ECheckoutStatus {
    CHECKOUT_EXTENDED, EARLY_CHECKOUT
}
