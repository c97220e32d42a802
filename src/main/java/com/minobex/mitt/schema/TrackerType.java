/*
 * Lists three tracker kinds as enum constants with no behavior attached.
 */
package com.minobex.mitt.schema;

public enum TrackerType 
{
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER,
};
