package com.yandex.metrica.impl;

import com.yandex.metrica.MetricaContentProvider;

/**
 * The provider the manifest registers, answering under the app's MetricaContentProvider authority.
 */
public class MetricaProvider extends MetricaContentProvider {
}
