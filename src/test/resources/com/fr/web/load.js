var loadedFromTest = true;
