package com.ixleria.sqlsafe.ui.components.filter.control;

/**
 * Filter control represents controls like: 
 * 'contains', 'starts with', 'ends with' for String filters
 */

public class TextFilterControl {
}
