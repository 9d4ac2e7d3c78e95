package com.mivarex.pay.data.source.repository

import com.mivarex.pay.data.datasource.DalveZoDataSource

/**
 * The pay server's calls, served by the remote data source.
 */
class DalveZoRepository(remote: DalveZoDataSource) : DalveZoDataSource by remote
