/*
 * Stand-in for the maker's annotation type, which no registry serves. It carries no behaviour and
 * is only needed to compile; the bundle does not import or contain it.
 */
package com.vector.annotations.publishedapi;

public @interface KeepSecretFromPublishedApi {
}
