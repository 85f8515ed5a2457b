package com.welvaRen.service;

/**
 * Type of AJGlobalInfo.requestCmdManager; nothing in the SDK creates or reads one, so it has no
 * members.
 */
public class Aj_RequestCmdManager {
}
