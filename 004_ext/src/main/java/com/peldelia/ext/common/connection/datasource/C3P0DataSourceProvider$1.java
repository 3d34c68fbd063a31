package com.peldelia.ext.common.connection.datasource;

/**
 * Empty package-private class with no members or behaviour.
 */
class C3P0DataSourceProvider$1{
}
