package org.miridor.is.frontend.jsf.view;

// TODO get rid of this
public class User {
}
