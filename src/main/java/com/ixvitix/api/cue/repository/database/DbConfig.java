package com.ixvitix.api.cue.repository.database;

/**
 * Database connection settings, filled by Spring from the configuration map given to
 * SpringDatabaseContextHolder (keys jdbcDriver, jdbcUrl, user, password).
 */
public class DbConfig {

    private String jdbcDriver;
    private String jdbcUrl;
    private String user;
    private String password;

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password is masked, as this is logged.
     */
    @Override
    public String toString() {
        return "DbConfig{" + jdbcDriver + ", " + jdbcUrl + ", " + user + ", " + (password == null ? null : "****") + '}';
    }
}
