package com.feedback;

/**
 * Stand-in for the feedback SDK's choice of how a developer's reply is announced.
 */
public enum NotificationType {
	AlertDialog
}
