package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * One task of the tasks call; its content is not read.
 */
public class IDSignTask {
}
