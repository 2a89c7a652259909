/*
 * Stand-in for the host platform: the type of a record, named by its entity number.
 */
package kd.bos.entity;

public class BasedataEntityType {

    private final String name;

    public BasedataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
