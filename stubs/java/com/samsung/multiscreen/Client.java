// Stand-in for Samsung's multiscreen SDK: this app's end of a TV connection; see README.
package com.samsung.multiscreen;

public class Client {
    Client() {}
}
