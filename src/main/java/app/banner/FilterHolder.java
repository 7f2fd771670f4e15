/*
 * Single-method contract for reading the current FilterParams.
 */
package app.banner;

/**
 * 提供当前的筛选条件。
 */
public interface FilterHolder {
    FilterParams getFilter();
}
