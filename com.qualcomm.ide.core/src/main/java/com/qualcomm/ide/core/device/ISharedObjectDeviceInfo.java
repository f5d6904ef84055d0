package com.qualcomm.ide.core.device;

public interface ISharedObjectDeviceInfo {

    /*
     * @return the name of the sign file located inside the testsig directory of the shared object.
     */
    String getSharedObjectSigFile();

    /**
     * Stores the sign file name that getSharedObjectSigFile returns.
     */
    void setSharedObjectSigFile(String sigFileName);
}
