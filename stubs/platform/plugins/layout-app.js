document.documentElement.classList.add('rsk-app');
