package com.bravano.vvportal.exception;

/**
 * A download that cannot go on.
 */
public class DownloadException extends Exception {
}
