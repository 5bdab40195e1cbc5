package com.tencent.kapu.service;

/** An audio recording in progress; MediaModule only holds and clears its reference. */
public class Recorder {
}
