/*
 * Stand-in for the host platform: a validator over the records of an operation, collecting the
 * error messages that stop it.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    /** Called by the operation runner: validates the records and gives the error messages. */
    public List<String> validate(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
        validate();
        return errors;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
    }
}
