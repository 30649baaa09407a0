/*
 * Plain holder for an account: id, login, password and a checked flag. setChecked parses the flag
 * from text.
 */
package com.obvebex.delta.entities;

/**
 * A saved account. A new instance stands for "no row": id 0, empty login and password.
 */
public class Credentials {
    private int id;
    private String login = "";
    private String password = "";
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. For example, "TRUE" gives
     * true, while "1", "yes" or null give false.
     */
    public void setChecked(String checked) {
        this.checked = Boolean.parseBoolean(checked);
    }
}
