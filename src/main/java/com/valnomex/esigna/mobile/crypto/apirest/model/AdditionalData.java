package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * One notification of the task notifications call; its content is not read.
 */
public class AdditionalData {
}
