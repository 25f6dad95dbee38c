package com.ixleria.sqlsafe.data.dashboard;

/**
 * A link offered under a dashboard alert. The alerts list builds none so far.
 */
public class Link {
}
