package com.renroro.app.reader.fragment.adapter;

/**
 * The adapter of ContentFragment's bottom tabs. ContentFragment only declares it (the field is
 * never set and getTabAdapter() returns null): the pager and the radio buttons do the switching,
 * so nothing is called on it.
 */
public class FragmentTabAdapter {
}
