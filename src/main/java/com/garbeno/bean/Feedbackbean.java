package com.garbeno.bean;

/**
 * The body of a feedback message, sent as JSON.
 */
public class Feedbackbean {
}
