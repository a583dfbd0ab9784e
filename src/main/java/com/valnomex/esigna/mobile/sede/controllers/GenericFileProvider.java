/*
 * Extends the AndroidX FileProvider with no behaviour of its own.
 */
package com.valnomex.esigna.mobile.sede.controllers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
