package com.garlevel.walletcore.common.flux;

/**
 *
 * <p>视图接口的标记</p>
 * 标记类的唯一作用，是用于泛型约束，便于调用端类型安全的使用。
 */

public interface IView {
}
