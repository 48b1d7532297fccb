/*
 * Pairs a Module with a Module_data_video_detail payload; both fields are null until set, and the
 * accessors pass the same references in and out.
 */
package org.cyvoza.vidanama.webservices;

public class Data_VideoDetails
{
    private Module module;
    private Module_data_video_detail module_data;

    public Module getModule()
    {
        return module;
    }

    public void setModule(Module module)
    {
        this.module = module;
    }

    public Module_data_video_detail getModule_data()
    {
        return module_data;
    }

    public void setModule_data(Module_data_video_detail module_data)
    {
        this.module_data = module_data;
    }
}
